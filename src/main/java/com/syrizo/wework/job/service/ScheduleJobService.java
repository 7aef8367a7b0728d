package com.syrizo.wework.job.service;

import com.syrizo.wework.job.service.dto.ScheduleJob;

import java.util.List;

/**
 * Jobs are keyed by fully qualified class name, so each Job class has at most one job and one
 * trigger.
 */
public interface ScheduleJobService {
    /**
     * 添加定时任务
     * @param cron  表达式
     * @param className  类的全限定名
     * @return 添加结果
     */
    String addsCronScheduleJob(String cron, String  className);


    /**
     * 获取所有
     */
    List<ScheduleJob> getAllScheduleJob();

    /**
     * 删除定时任务
     *
     * @param jobClassName 全限定名
     * @return 结果
     */
    String deleteJob(String jobClassName);
}
