/*
 * Wraps Spring StopWatch start, stop and pretty-print calls so that a null watch or a false
 * logTime turns each into a no-op. The get factories capture the watch and flag in callbacks for
 * later use, while start and stop act at once; calls on one watch must alternate start then stop.
 */
package com.syrizo.wework.link.common.utils;

import com.syrizo.wework.link.common.functions.PrintFunction;
import com.syrizo.wework.link.common.functions.StartFunction;
import com.syrizo.wework.link.common.functions.StopFunction;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;
import org.springframework.util.StringUtils;

public class StopWatchUtils {

    /*** get start function **/
    public static StartFunction<String> getStartConsumer(final StopWatch watch, final boolean logTime) {
        // Watch and flag are captured when the callback is built, so later calls cannot switch
        // timing on or off.
        final StartFunction<String> start = name -> {
            if (watch == null) {
                return;
            }

            if (!logTime) {
                return;
            }

            // An empty or null name starts an unnamed task; StopWatch throws IllegalStateException
            // if a task is already running.
            if (StringUtils.isEmpty(name)) {
                watch.start();
            } else {
                watch.start(name);
            }
        };
        return start;
    }

    /**
     * get stop function
     */
    public static StopFunction getStopFunction(final StopWatch watch, final boolean logTime) {
        final StopFunction stopFunction = () -> {
            if (watch == null) {
                return;
            }

            if (!logTime) {
                return;
            }

            // StopWatch throws IllegalStateException here when no task is running.
            watch.stop();
        };
        return stopFunction;
    }

    public static PrintFunction getPrintFunction(final StopWatch watch, final boolean logTime, Logger logger) {
        final PrintFunction printFunction = () -> {
            if (watch == null) {
                return;
            }

            if (!logTime) {
                return;
            }

            // Without a logger the summary goes to standard output; otherwise it is logged at info
            // level.
            if (logger == null) {
                System.out.println(watch.prettyPrint());
            } else {
                logger.info(watch.prettyPrint());
            }
        };
        return printFunction;
    }

    /**
     * start
     * StopWatch == null 以及 不打印时间记录， null处理并不会抛出NPE
     */
    public static void start(StopWatch stopWatch, String name, final boolean logTime) {
        if (stopWatch == null) {
            return;
        }

        if (!logTime) {
            return;
        }

        if (StringUtils.isEmpty(name)) {
            stopWatch.start();
        } else {
            stopWatch.start(name);
        }
    }

    /**
     * stop
     * StopWatch == null 以及 不打印时间记录， null处理并不会抛出NPE
     */
    public static void stop(StopWatch stopWatch, final boolean logTime) {
        if (stopWatch == null) {
            return;
        }

        if (!logTime) {
            return;
        }

        stopWatch.stop();
    }

}
