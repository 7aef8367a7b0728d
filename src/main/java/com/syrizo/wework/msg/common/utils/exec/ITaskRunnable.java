/*
 * One step of a TaskJob; TaskJobRun catches its runtime exceptions.
 */
package com.syrizo.wework.msg.common.utils.exec;

/**
 * TaskJob 里的一步
 */
public interface ITaskRunnable {

    void run();
}
