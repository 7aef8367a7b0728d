/*
 * Quartz job that runs the group-send tasks filtered by chat room condition through
 * GroupSendExecuteService. A firing is skipped in the rd environment, while the static flag shows
 * an earlier run in this JVM, or when JobLockUtil.tryLock fails. Otherwise the flag and lock are
 * held around the call and released in finally, with the run time logged.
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
 *群发消息(按照群聊标签筛选)
 */
@DisallowConcurrentExecution
public final class GroupSendConditionExec implements Job {
    private static final Logger log = LoggerFactory.getLogger(GroupSendConditionExec.class);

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
        // Exiting before the try keeps unLock from running for a lock this firing never acquired.
        if (isRunning || !JobLockUtil.tryLock(this)) {
            return;
        }
        try {
            isRunning = true;
            run();
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so Quartz treats the firing as completed.
            log.error("GroupSendConditionExec error", e);
        } finally {
            isRunning = false;
            JobLockUtil.unLock(this);
            log.info("GroupSendConditionExec cost {}ms\n", System.currentTimeMillis() - beginTime);
        }
    }

    public void run() {
        groupSendExecuteService.executeSendTaskWithChatRoomCondition();
    }
}
