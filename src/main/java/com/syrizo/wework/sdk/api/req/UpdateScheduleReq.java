/*
 * Request body for updating a calendar schedule, wrapping the Schedule under the schedule key.
 */
package com.syrizo.wework.sdk.api.req;

import com.syrizo.wework.sdk.entity.calendar.Schedule;
import lombok.Data;

import java.io.Serializable;

/**
 * schedule.schedule_id 指明要更新的日程
 */
@Data
public class UpdateScheduleReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private Schedule schedule;
}
