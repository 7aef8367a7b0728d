/*
 * Wraps a Spring StopWatch in start, stop and print functions from StopWatchUtils, each built with
 * the logTime flag and, for print, the logger. Callers time each section with start(name) and then
 * stop(), and call print after the last stop.
 */
package com.syrizo.wework.msg.common.utils;

import com.syrizo.wework.link.common.functions.PrintFunction;
import com.syrizo.wework.link.common.functions.StartFunction;
import com.syrizo.wework.link.common.functions.StopFunction;
import com.syrizo.wework.link.common.utils.StopWatchUtils;

import org.slf4j.Logger;
import org.springframework.util.StopWatch;

/**
 * 分段计时：logTime 为 false 时各方法什么也不做；print 把各段耗时写到 logger。
 */
public class WeWorkStopWatch {

    private final StartFunction<String> start;

    private final StopFunction stop;

    private final PrintFunction print;

    public WeWorkStopWatch(String id, boolean logTime, Logger logger) {
        // One StopWatch per instance, named by id, is shared by all three functions.
        StopWatch watch = new StopWatch(id);
        this.start = StopWatchUtils.getStartConsumer(watch, logTime);
        this.stop = StopWatchUtils.getStopFunction(watch, logTime);
        this.print = StopWatchUtils.getPrintFunction(watch, logTime, logger);
    }

    public void start(String name) {
        start.start(name);
    }

    public void stop() {
        stop.stop();
    }

    public void print() {
        print.print();
    }
}
