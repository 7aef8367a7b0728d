/*
 * Immutable bundle of steps for one task and executor; TaskJobExecutor queues it by queueKey and
 * calls run on a background thread.
 */
package com.syrizo.wework.msg.common.utils.exec;

import java.util.List;

/**
 * 一组按顺序执行的步骤，属于一个任务（taskId）和一个执行者（如企微号 weworkId）
 */
public class TaskJob {

    private final Long taskId;
    private final TaskJobType type;
    private final String executorId;
    private final List<TaskJobRun> runs;

    public TaskJob(Long taskId, TaskJobType type, String executorId, List<TaskJobRun> runs) {
        this.taskId = taskId;
        this.type = type;
        this.executorId = executorId;
        this.runs = runs;
    }

    /** 同类型、同执行者的 job 依次执行。 */
    String queueKey() {
        // Example: GROUPSEND with executor w1 gives "GROUPSEND:w1".
        return type + ":" + executorId;
    }

    void run() {
        // Steps run in list order, and TaskJobRun swallows runtime exceptions, so one failing step
        // does not stop the rest.
        runs.forEach(TaskJobRun::run);
    }

    @Override
    public String toString() {
        return "TaskJob{" + type + ", taskId=" + taskId + ", executorId=" + executorId + ", runs=" + runs.size() + "}";
    }
}
