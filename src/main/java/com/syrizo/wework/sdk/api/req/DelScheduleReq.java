/*
 * Request body naming the schedule to delete, sent as schedule_id in JSON.
 */
package com.syrizo.wework.sdk.api.req;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

@Data
public class DelScheduleReq implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("schedule_id")
    private String scheduleId;
}
