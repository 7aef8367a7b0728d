/*
 * Calendar event used for both creating and updating: organizer, start and end times as Long, a
 * list of attendees, and the text fields summary, description and location.
 */
package com.syrizo.wework.sdk.entity.calendar;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 日程; 时间为秒. 更新时为 null 的项不修改
 */
@Data
public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("schedule_id")
    private String scheduleId;
    private String organizer;
    @JsonProperty("start_time")
    private Long startTime;
    @JsonProperty("end_time")
    private Long endTime;
    private List<Attendee> attendees;
    private String summary;
    private String description;
    private String location;

    /**
     * Attendee wraps each userid in its own object, so the attendees list serializes as an array
     * of objects with a userid key, not bare strings.
     */
    @Data
    public static class Attendee implements Serializable {
        private static final long serialVersionUID = 1L;
        private String userid;
    }
}
