/*
 * Quartz job that refreshes dynamic QR codes and then handles timed-out tasks. It runs only
 * outside the rd environment, when the enabled property is true, no earlier run is flagged in this
 * JVM, and JobLockUtil.tryLock succeeds. Group live codes are refreshed, then member live codes,
 * then MarketCreateRoomCallbackService.onTimeout runs. Each step catches its own exceptions, so
 * one failing step does not stop the ones after it.
 */
package com.syrizo.wework.job.jobs;

import com.syrizo.wework.job.util.JobLockUtil;
import com.syrizo.wework.marketing.service.GroupLiveCodeService;
import com.syrizo.wework.marketing.service.MarketCreateRoomCallbackService;
import com.syrizo.wework.marketing.service.WeworkLiveCodeService;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * 自动建群job
 *
 */
@DisallowConcurrentExecution
public final class MarketCreateRoom implements Job {

    private static final Logger log = LoggerFactory.getLogger(MarketCreateRoom.class);

    /**
     * 保证当个线程执行
     */
    private static boolean isRunning = false;

    /**
     * Bound from market.create.room.enabled with a default of false, so the job does nothing
     * unless that property is set to true.
     */
    @Value("${market.create.room.enabled:false}")
    private Boolean enabled = false;

    @Autowired
    private WeworkLiveCodeService weworkLiveCodeService;

    @Autowired
    private GroupLiveCodeService groupLiveCodeService;

    @Autowired
    private MarketCreateRoomCallbackService marketCreateRoomCallbackService;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        long beginTime = System.currentTimeMillis();
        if (EnvironmentUtil.isXXEnvironment(new EnvironmentUtil.Environment[]{EnvironmentUtil.Environment.rd})) {
            return;
        }

        // The enabled check comes before tryLock, so a disabled instance never takes the lock.
        if (isRunning || !enabled) {
            return;
        }
        if (!JobLockUtil.tryLock(this)) {
            return;
        }
        // refresh runs before timeoutTask; because both swallow their own errors, the outer catch
        // only sees failures outside those calls.
        try {
            isRunning = true;
            //刷新动态二维码
            refresh();
            //超时任务
            timeoutTask();
        } catch (Exception e) {
            log.error("MarketCreateRoom error", e);
        } finally {
            isRunning = false;
            JobLockUtil.unLock(this);
            log.info("MarketCreateRoom cost {}ms\n", System.currentTimeMillis() - beginTime);
        }
    }

    /**
     * 刷新动态二维码
     */
    public void refresh() {
        try {
            //刷新群聊动态二维码
            groupLiveCodeService.start();
        } catch (Exception e) {
            log.error("refresh chat room dynamic qrcode error", e);
        }
        // Separate try from the group refresh, so a failure refreshing chat room codes still lets
        // member codes refresh.
        try {
            //刷新成员动态二维码
            weworkLiveCodeService.start();
        } catch (Exception e) {
            log.error("refresh wework dynamic qrcode error", e);
        }
    }

    /**
     * 超时任务
     */
    public void timeoutTask() {
        try {
            // Errors are logged here instead of propagating to execute, which still logs the total
            // cost.
            marketCreateRoomCallbackService.onTimeout();
        } catch (Exception e) {
            log.error("task refresh timeout error", e);
        }
    }
}
