/*
 * A callback that takes no arguments and returns nothing.
 */
package com.syrizo.wework.msg.common.functions;

@FunctionalInterface
public interface StopFunction {
    void stop();
}
