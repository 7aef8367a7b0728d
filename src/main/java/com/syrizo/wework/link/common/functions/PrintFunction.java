/*
 * Callback with no arguments; StopWatchUtils returns one that prints timings.
 */
package com.syrizo.wework.link.common.functions;

@FunctionalInterface
public interface PrintFunction {

    /**
     * 打印
     */
    void print();
}
