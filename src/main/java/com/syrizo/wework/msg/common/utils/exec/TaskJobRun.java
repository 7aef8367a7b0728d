/*
 * Wraps one step so that a runtime exception from it is logged and swallowed.
 */
package com.syrizo.wework.msg.common.utils.exec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TaskJob 的一步：一步出错只记日志，不影响后面的步骤
 */
public class TaskJobRun {
    private static final Logger log = LoggerFactory.getLogger(TaskJobRun.class);

    private final ITaskRunnable runnable;

    public TaskJobRun(ITaskRunnable runnable) {
        this.runnable = runnable;
    }

    void run() {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            log.error("task job run failed", e);
        }
    }
}
