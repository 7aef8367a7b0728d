/*
 * A callback that takes one value of type T and returns nothing.
 */
package com.syrizo.wework.msg.common.functions;

@FunctionalInterface
public interface StartFunction<T> {
    void start(T shutdownListener);
}
