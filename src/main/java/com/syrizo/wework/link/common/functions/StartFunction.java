package com.syrizo.wework.link.common.functions;

/**
 * Callback taking one argument, used by StopWatchUtils to start a named stopwatch task.
 */
@FunctionalInterface
public interface StartFunction<T> {

    /**
     * 打开
     * @param text 文本
     */
    void start(T text);
}
