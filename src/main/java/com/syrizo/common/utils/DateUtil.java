/*
 * Converts a Date to its calendar day in the JVM default zone and back, giving that day's first or
 * last instant; both methods need a non-null date.
 */
package com.syrizo.common.utils;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/** Day boundaries of a date in the system time zone. */
public final class DateUtil {

    private DateUtil() {
    }

    public static Date getStartOfDay(Date date) {
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * LocalTime.MAX is 23:59:59.999999999, but Date keeps only milliseconds, so the result ends at
     * 23:59:59.999 of the same day.
     */
    public static Date getEndOfDay(Date date) {
        LocalDate day = date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return Date.from(day.atTime(LocalTime.MAX).atZone(ZoneId.systemDefault()).toInstant());
    }
}
