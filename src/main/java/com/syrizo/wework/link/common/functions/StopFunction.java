/*
 * Argumentless callback; StopWatchUtils returns one that stops a running stopwatch.
 */
package com.syrizo.wework.link.common.functions;

@FunctionalInterface
public interface StopFunction {

    /**
     * 停止
     */
    void stop();
}
