/*
 * Serializable holder that describes one trigger of a scheduled job: name, group, trigger state,
 * and either a cron expression or a repeat interval. getScheduleJob in ScheduleJobServiceImpl
 * fills it, setting cronExpression only for cron triggers and repeatInterval only for simple
 * triggers, so the other one stays null.
 */
package com.syrizo.wework.job.service.dto;

import java.io.Serializable;

/**
 * 用户存储定时任务详情的例子
 */
public class ScheduleJob  implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 任务名称 */
	private   String jobName ;

	/** 任务状态 */
	private String jobStatus;

	/** 任务分组 */
	private  String jobGroup ;

	/**
	 * cron表达式
	 */
	private String cronExpression;

	/**
	 * 执行间隔，以秒为单位
	 */
	private Long repeatInterval;

	public String getJobName() {
		return jobName;
	}

	public String getJobStatus() {
		return jobStatus;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public Long getRepeatInterval() {
		return repeatInterval;
	}

	public void setJobName(final String jobName) {
		this.jobName = jobName;
	}

	public void setJobStatus(final String jobStatus) {
		this.jobStatus = jobStatus;
	}

	public void setJobGroup(final String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public void setCronExpression(final String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public void setRepeatInterval(final Long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	/**
	 * Built from the getters, so a field that was never set prints as null, for example
	 * repeatInterval for a cron trigger.
	 */
	@Override
	public String toString() {
		return "ScheduleJob(jobName=" + this.getJobName() + ", jobStatus=" + this.getJobStatus() + ", jobGroup=" + this.getJobGroup() + ", cronExpression=" + this.getCronExpression() + ", repeatInterval=" + this.getRepeatInterval() + ")";
	}
}
