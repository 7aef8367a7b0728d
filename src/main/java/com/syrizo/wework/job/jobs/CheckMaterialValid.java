/*
 * Quartz job that runs NormalMaterialService.checkValid on each firing. It skips the firing in the
 * rd environment, while this JVM's static flag still marks a run as active, or when
 * JobLockUtil.tryLock refuses the lock. The flag and lock are set before the work and released in
 * finally, and the elapsed time is logged whether the check succeeded or threw.
 */
package com.syrizo.wework.job.jobs;

import com.syrizo.wework.job.util.JobLockUtil;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 检查自建素材是否无效并归档自建素材
 *
 */
@DisallowConcurrentExecution
public final class CheckMaterialValid implements Job {
    private static final Logger log = LoggerFactory.getLogger(CheckMaterialValid.class);

    /**
     * 保证当个线程执行
     */
    private static boolean isRunning = false;

    @Autowired
    private NormalMaterialService normalMaterialService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        long beginTime = System.currentTimeMillis();
        // Checked before the flag and the lock, so a skipped environment never takes the lock.
        if (EnvironmentUtil.isXXEnvironment(new EnvironmentUtil.Environment[]{EnvironmentUtil.Environment.rd})) {
            return;
        }
        // Returning here, before the try, means unLock in finally only runs for a firing that
        // actually got the lock.
        if (isRunning || !JobLockUtil.tryLock(this)) {
            return;
        }
        try {
            isRunning = true;
            check();
        } catch (Exception e) {
            log.error("CheckMaterialValid error", e);
        } finally {
            isRunning = false;
            JobLockUtil.unLock(this);
            log.info("CheckMaterialValid cost {}ms\n", System.currentTimeMillis() - beginTime);
        }
    }

    public void check() {
        normalMaterialService.checkValid();
    }
}
