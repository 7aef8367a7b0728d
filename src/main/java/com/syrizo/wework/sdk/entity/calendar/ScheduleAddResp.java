/*
 * Response to creating an event: the new event's id under schedule_id, alongside the inherited
 * errcode and errmsg.
 */
package com.syrizo.wework.sdk.entity.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ScheduleAddResp extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("schedule_id")
    private String scheduleId;
}
