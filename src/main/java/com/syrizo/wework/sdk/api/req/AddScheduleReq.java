/*
 * Request body for adding a calendar schedule; Jackson writes the agent id under the key agentid.
 */
package com.syrizo.wework.sdk.api.req;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.calendar.Schedule;
import lombok.Data;

import java.io.Serializable;

@Data
public class AddScheduleReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private Schedule schedule;
    @JsonProperty("agentid")
    private Integer agentId;
}
