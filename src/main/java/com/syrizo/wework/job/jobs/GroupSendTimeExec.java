/*
 * Quartz job that runs the time-scheduled group-send tasks through
 * GroupSendExecuteService.executeSendTaskWithTime. It is gated the same way as the other jobs:
 * skipped in the rd environment, while the static flag is set, or if JobLockUtil.tryLock fails.
 * The flag and lock are released in finally, and the cost in milliseconds is logged.
 */
package com.syrizo.wework.job.jobs;

import com.syrizo.wework.job.util.JobLockUtil;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;
import com.syrizo.wework.wework.groupsend.GroupSendExecuteService;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 *群发消息(按照群聊标签筛选) 定时发送
 *
 */
@DisallowConcurrentExecution
public final class GroupSendTimeExec implements Job {
    private static final Logger log = LoggerFactory.getLogger(GroupSendTimeExec.class);

    /**
     * 保证当个线程执行
     */
    private static boolean isRunning = false;

    @Autowired
    private GroupSendExecuteService groupSendExecuteService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        long beginTime = System.currentTimeMillis();
        if (EnvironmentUtil.isXXEnvironment(new EnvironmentUtil.Environment[]{EnvironmentUtil.Environment.rd})) {
            return;
        }
        // The early return precedes the try, so only a firing that got the lock reaches unLock.
        if (isRunning || !JobLockUtil.tryLock(this)) {
            return;
        }
        try {
            isRunning = true;
            run();
        } catch (Exception e) {
            log.error("GroupSendTimeExec error", e);
        } finally {
            // Reset in finally; if it stayed true after an exception, every later firing in this
            // JVM would return early.
            isRunning = false;
            JobLockUtil.unLock(this);
            log.info("GroupSendTimeExec cost {}ms\n", System.currentTimeMillis() - beginTime);
        }
    }

    public void run() {
        groupSendExecuteService.executeSendTaskWithTime();
    }
}
