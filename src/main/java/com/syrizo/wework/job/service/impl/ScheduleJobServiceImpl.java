/*
 * Spring service over the Quartz Scheduler that adds, lists and deletes cron jobs. A job and its
 * trigger are both keyed by the job class's fully qualified name in group DEFAULT, so each class
 * has at most one schedule through this service. Adding validates the input, then removes any
 * existing schedule for that class before scheduling the new one. Callers get "success" or a
 * failure message string instead of exceptions. The scheduler is started on context refresh if it
 * reports being shut down.
 */
package com.syrizo.wework.job.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.wework.job.service.ScheduleJobService;
import com.syrizo.wework.job.service.dto.ScheduleJob;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Service;

/**
 * Quartz定时任务实现类
 */
@Service
public class ScheduleJobServiceImpl implements ScheduleJobService, ApplicationListener<ContextRefreshedEvent> {
	private static final Logger log = LoggerFactory.getLogger(ScheduleJobServiceImpl.class);

	@Autowired
	private Scheduler scheduler;


	/**
	 * Same group for every job and trigger key, so the class name alone identifies a schedule.
	 */
	private static final String  GROUP_NAME = "DEFAULT";

	@Override
	public String deleteJob(String jobClassName) {
		String re = "success";
		try {
			Preconditions.checkArgument(StringUtils.isNotBlank(jobClassName), "jobClassName is null");
			TriggerKey triggerKey = new TriggerKey(jobClassName, GROUP_NAME);
			JobKey jobKey = new JobKey(jobClassName, GROUP_NAME);
			scheduler.pauseTrigger(triggerKey);
			scheduler.deleteJob(jobKey);
			scheduler.unscheduleJob(triggerKey);
		} catch (Exception e) {
			re = "fail";
			log.error("deleteJob error",e);
		}
		return re;
	}

	@Override
	public String addsCronScheduleJob(String cron, String className) {
		String re;

		// validate returns null when every check passes; isNoneBlank(null) is false, so execution
		// continues to scheduling.
		re = validate(cron, className);
		if (StringUtils.isNoneBlank(re)) {
			return re;
		}

		try {
			addJobCron(cron, className);
			log.info("{}****************************开始", className);
			re = "success";
		} catch (Exception e) {
			// The message includes the exception's toString, for example a SchedulerException
			// raised while scheduling.
			re = "fail :Exception:" + e;
		}
		return  re;
	}


	@Override
	public List<ScheduleJob> getAllScheduleJob() {
		List<ScheduleJob> jobList = new ArrayList<>();
		// anyGroup also lists jobs registered outside the DEFAULT group this service uses.
		GroupMatcher<JobKey> matcher = GroupMatcher.anyGroup();
		Set<JobKey> jobKeys;
		try {
			jobKeys = scheduler.getJobKeys(matcher);
			jobKeys.stream().forEach(key -> {
				try {
					// Produces one entry per trigger, so a job with two triggers is listed twice
					// and a job with no trigger is not listed.
					scheduler.getTriggersOfJob(key).stream().forEach(
							trigger -> jobList.add(getScheduleJob(key,trigger))
					);
				} catch (SchedulerException e) {
					// An error for one key is printed and that key is skipped; the remaining keys
					// are still processed.
					e.printStackTrace();
				}
			});
		} catch (SchedulerException e) {
			// If listing the keys fails, the empty list is returned.
			log.error("get the jobKeys is error:{}",e);
		}
		return jobList;
	}


	/**
	 * Checks run in a fixed order and the first failure wins: blank cron, blank class name,
	 * invalid Quartz cron syntax, class not found, and class not implementing Job. For example, "0
	 * 0 2 * * ?" with a class that does not implement Job returns the assignability message.
	 */
	private String validate(String cron, String className) {
		String re = null;
		if (StringUtils.isBlank(cron)) {
			re = "cron expression cannot be empty";
			return re;
		}

		if (StringUtils.isBlank(className)) {
			re = "Fully qualified class name cannot be empty";
			return re;
		}

		if ( !CronExpression.isValidExpression(cron)){
			re = "Cron expression is illegal";
			return re;
		}

		//判断全限定class名称是否存在
		try {
			// Class.forName loads and initializes the class, so static initializers run during
			// validation.
			Class<?> klass = Class.forName(className);
			if (Job.class.isAssignableFrom(klass)) {
				return re;
			}else  {
				re ="className must be assignable from org.quartz.Job";
				return re;
			}
		} catch (ClassNotFoundException e) {
			re = "Fully qualified class does not exist";
			return re;
		}
	}


	private ScheduleJob getScheduleJob(JobKey jobKey, Trigger trigger)  {
		ScheduleJob scheduleJob = new ScheduleJob();
			try {
				// The state name becomes the status text, for example NORMAL or PAUSED.
				Trigger.TriggerState triggerState = scheduler.getTriggerState(trigger.getKey());
				scheduleJob.setJobStatus(String.valueOf(triggerState.name()));
				scheduleJob.setJobName(jobKey.getName());
				scheduleJob.setJobGroup(jobKey.getGroup());
				if (trigger instanceof  CronTrigger){
					CronTrigger cronTrigger = (CronTrigger)trigger;
					scheduleJob.setCronExpression(cronTrigger.getCronExpression());
				}
				if (trigger instanceof SimpleTrigger){
					SimpleTrigger trigger1 = (SimpleTrigger)trigger;
					// Quartz stores the interval in milliseconds; integer division gives seconds,
					// so 90000 becomes 90 and 1500 becomes 1.
					scheduleJob.setRepeatInterval(trigger1.getRepeatInterval() / 1000);
				}
			} catch (Exception e) {
				// On error the partly filled object is still returned and added to the list.
				log.error(" method getScheduleJob get JobDetail error:{}",e);
			}
		return scheduleJob ;
	}


    /**
     * 添加定时任务
	 * @param cron
	 * @param jobClassName
	 * @throws SchedulerException
	 * @throws ClassNotFoundException
	 */
    @SuppressWarnings("unchecked")
    public void  addJobCron(String cron,String jobClassName) throws SchedulerException, ClassNotFoundException {
        // The unchecked cast is only checked by validate; addsCronScheduleJob calls validate
        // before this.
        Class<? extends Job> cls = (Class<? extends Job>) Class.forName(jobClassName);
        TriggerKey triggerKey = new TriggerKey(jobClassName, GROUP_NAME);
        JobKey jobKey = new JobKey(jobClassName,GROUP_NAME );
        // Clearing any existing job and trigger under the same keys lets re-adding a class replace
        // its cron, since scheduleJob rejects a job key that already exists.
        scheduler.pauseTrigger(triggerKey);
        scheduler.deleteJob(jobKey);
        scheduler.unscheduleJob(triggerKey);

        JobDetail job = JobBuilder.newJob(cls).withIdentity(jobKey).build();
        // The trigger fires according to the given cron, with Quartz's default misfire handling.
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity(triggerKey).withSchedule(CronScheduleBuilder.cronSchedule(cron)).build();
        scheduler.scheduleJob(job, trigger);
    }


	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		try {
			// start is called only when the scheduler reports being shut down; failures are
			// printed rather than logged.
			if (scheduler.isShutdown()) {
				scheduler.start();
			}
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}
}
