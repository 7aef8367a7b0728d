/*
 * Runs the Quartz jobs end to end against the real Spring context, database and Redis. The run
 * helper first schedules a job class under its fully qualified name with a cron that will not fire
 * during the test. It then registers a listener matched to that one JobKey and fires the job at
 * once with triggerJob. It waits on a latch that the listener counts down, unregisters the
 * listener and deletes the job. Most tests get their data from helper beans (SignIn,
 * GroupSendData, MarketingData) that sign a fresh user in, so every test ends with a sign-out.
 * They read results back with plain SQL through the helper's jdbc field.
 */
package com.syrizo.wework.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.dto.common.enums.MaterialType;
import com.syrizo.wework.job.jobs.CheckMaterialValid;
import com.syrizo.wework.job.jobs.GroupSendConditionExec;
import com.syrizo.wework.job.jobs.GroupSendTimeExec;
import com.syrizo.wework.job.jobs.MarketCreateRoom;
import com.syrizo.wework.job.service.ScheduleJobService;
import com.syrizo.wework.job.service.dto.ScheduleJob;
import com.syrizo.wework.material.dto.req.AddCommonMaterialReq;
import com.syrizo.wework.marketing.MarketingData;
import com.syrizo.wework.material.service.NormalMaterialService;
import com.syrizo.wework.msg.common.component.RedisDistributedLock;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;
import com.syrizo.wework.wework.WeworkData;
import com.syrizo.wework.wework.groupsend.GroupSendData;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.KeyMatcher;
import org.quartz.listeners.JobListenerSupport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The scheduled jobs: scheduling by class name, and each job fired through Boot's Quartz scheduler (its beans
 * injected by Spring's job factory). Jobs are scheduled on a cron that never comes and deleted after.
 */
@SpringBootTest
class ScheduledJobsTest {

    /**
     * Quartz cron fields are second, minute, hour, day of month, month, day of week and year, so
     * this fires only at midnight on the first day of a far-off year; during a test run only
     * triggerJob starts the job.
     */
    private static final String NEVER = "0 0 0 1 1 ? 2099";

    @Autowired
    private ScheduleJobService jobs;

    @Autowired
    private Scheduler scheduler;

    @Autowired
    private GroupSendData gs;

    @Autowired
    private SignIn signIn;

    @Autowired
    private MarketingData md;

    @Autowired
    private ConfigurableEnvironment env;

    @Autowired
    private NormalMaterialService normal;

    @Autowired
    private RedisDistributedLock redisLock;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Keys written through the lock component are stored under this prefix, so the Redis checks
     * below prepend it to the lock key.
     */
    @Value("${spring.redis.key.prefix}")
    private String prefix;

    /**
     * Used to build a material URL under the storage host whose object name is random, so fetching
     * it fails.
     */
    @Value("${aliyun.oss.url-prefix}")
    private String ossPrefix;

    /**
     * Several tests sign a new user in through the helper beans, and that user would otherwise
     * leak into the next test.
     */
    @AfterEach
    void signOut() {
        signIn.signOut();
    }

    /** Schedules the job by its class name, fires it now as its trigger would, waits for the run, deletes it. */
    private void run(Class<? extends Job> job) throws Exception {
        // The class name is the job name, the listener name and the JobKey; with no group given
        // the key falls in Quartz's DEFAULT group, which listed shows.
        String name = job.getName();
        assertThat(jobs.addsCronScheduleJob(NEVER, name)).isEqualTo("success");
        // One count, because only one execution is awaited per call.
        CountDownLatch done = new CountDownLatch(1);
        // The KeyMatcher limits the listener to this job. jobWasExecuted counts down whether or
        // not the job threw, so a failing job does not hang the wait; the assertions after run
        // check its effects instead.
        scheduler.getListenerManager().addJobListener(new JobListenerSupport() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public void jobWasExecuted(JobExecutionContext context, JobExecutionException e) {
                done.countDown();
            }
        }, KeyMatcher.keyEquals(new JobKey(name)));
        // Everything after scheduling sits in try so the listener and the job are removed even
        // when the wait fails.
        try {
            // triggerJob adds a one-off trigger that fires now, next to the cron trigger, which is
            // why one trigger is expected to remain afterwards.
            scheduler.triggerJob(new JobKey(name));
            // await returns false if 30 seconds pass without the job finishing.
            assertThat(done.await(30, TimeUnit.SECONDS)).isTrue();
            // the one-off trigger is removed only after the listeners ran
            await().atMost(Duration.ofSeconds(10)).until(() -> scheduler.getTriggersOfJob(new JobKey(name)).size() == 1);
        } finally {
            // Removed by name so a later run of the same class registers its own listener with a
            // fresh latch.
            scheduler.getListenerManager().removeJobListener(name);
            // Deleting also drops the cron trigger; the service answers "success" for a known job.
            assertThat(jobs.deleteJob(name)).isEqualTo("success");
        }
    }

    /**
     * Renders each listed job with this name as "group status cron", e.g. "DEFAULT NORMAL 0 0 0 1
     * 1 ? 2099", so one string checks all three fields.
     */
    private List<String> listed(String name) {
        return jobs.getAllScheduleJob().stream().filter(j -> j.getJobName().equals(name))
                .map(j -> j.getJobGroup() + " " + j.getJobStatus() + " " + j.getCronExpression()).collect(Collectors.toList());
    }

    @Test
    void scheduleListReplaceAndDeleteByClassName() {
        String name = CheckMaterialValid.class.getName();
        assertThat(jobs.addsCronScheduleJob(NEVER, name)).isEqualTo("success");
        // Exactly one entry shows the add created one job in the DEFAULT group in NORMAL state.
        assertThat(listed(name)).containsExactly("DEFAULT NORMAL " + NEVER);
        // adding again replaces the schedule
        assertThat(jobs.addsCronScheduleJob("0 0 0 1 1 ? 2098", name)).isEqualTo("success");
        // Still one entry after the second add, so the job was replaced rather than duplicated.
        assertThat(listed(name)).containsExactly("DEFAULT NORMAL 0 0 0 1 1 ? 2098");
        assertThat(jobs.deleteJob(name)).isEqualTo("success");
        assertThat(listed(name)).isEmpty();
        // A blank name does not match any job and the service answers "fail".
        assertThat(jobs.deleteJob(" ")).isEqualTo("fail");
    }

    @Test
    void badSchedulesAreRefused() {
        String name = GroupSendTimeExec.class.getName();
        // Each input breaks one check: a blank cron, an empty class name, an unparsable cron, a
        // missing class and a class that is not a Quartz Job, each with its own message.
        assertThat(jobs.addsCronScheduleJob(" ", name)).isEqualTo("cron expression cannot be empty");
        assertThat(jobs.addsCronScheduleJob(NEVER, "")).isEqualTo("Fully qualified class name cannot be empty");
        assertThat(jobs.addsCronScheduleJob("every minute", name)).isEqualTo("Cron expression is illegal");
        assertThat(jobs.addsCronScheduleJob(NEVER, name + "Nope")).isEqualTo("Fully qualified class does not exist");
        assertThat(jobs.addsCronScheduleJob(NEVER, String.class.getName())).isEqualTo("className must be assignable from org.quartz.Job");
        // None of the refused adds left a job behind.
        assertThat(jobs.getAllScheduleJob()).extracting(ScheduleJob::getJobName).doesNotContain(name, String.class.getName());
    }

    @Test
    void checkMaterialValidMarksAMaterialWhoseLinkFailsInvalid() throws Exception {
        // The material service works on the signed-in user, so one is created first.
        signIn.newUser();
        AddCommonMaterialReq req = new AddCommonMaterialReq();
        req.setTitle("gone");
        req.setType(MaterialType.IMAGE.getCode());
        // A random object name under the storage prefix gives a link that cannot be fetched, so
        // the job should flip is_valid from 1 to 0.
        req.setUrl(ossPrefix + "/gone-" + UUID.randomUUID() + ".png");
        req.setGroupId(-1L);
        Long id = normal.addMaterial(req);
        String valid = "SELECT is_valid FROM material WHERE id = ?";
        assertThat(gs.jdbc.queryForObject(valid, Integer.class, id)).isEqualTo(1);
        run(CheckMaterialValid.class);
        assertThat(gs.jdbc.queryForObject(valid, Integer.class, id)).isZero();
    }

    @Test
    void groupSendTimeExecSendsDueDetailsThroughTheLinkServer() throws Exception {
        WeworkData data = gs.newUser();
        // Targets read back as "account>target:state"; 0 is the state before the job has sent
        // anything.
        long taskId = gs.create(gs.toContacts(data.m1));
        assertThat(gs.targets(taskId)).containsExactly(data.a + ">" + data.m1 + ":0");
        run(GroupSendTimeExec.class);
        // The job's run can end before the send is done, so the test waits for it.
        gs.awaitSent(taskId);
        // The link operation is keyed by the detail's id, not the member, so it is looked up
        // through detail.
        assertThat(gs.linkOps(taskId)).containsExactly(data.a + ">" + gs.detail(taskId, data.m1).get("id") + ":0");
    }

    @Test
    void groupSendConditionExecMakesTheDetailsOfDueQrCodeSends() throws Exception {
        WeworkData data = gs.newUser();
        // The user's biz id is reused as the plan id, giving each run its own plan row.
        long planId = data.signIn.bizId;
        // A plan of type 2 with room r1 in its group 1 is what the condition send below is tied
        // to.
        gs.jdbc.update("INSERT INTO marketing_plan (id, biz_id, corp_id, name, type) VALUES (?, ?, ?, 'plan', 2)",
                planId, planId, data.signIn.corpId);
        gs.jdbc.update("INSERT INTO market_chat_room (plan_id, plan_group_id, chat_room_id, biz_id, corp_id) VALUES (?, 1, ?, ?, ?)",
                planId, data.r1, planId, data.signIn.corpId);
        // fkType, fkTaskId and the condition tie the send to the plan above; the expected target
        // shows it resolves to room r1.
        AddOrModReq req = GroupSendData.req(GroupSendData.text("welcome"));
        req.setFkType(2);
        req.setFkTaskId(planId);
        req.setCondition("{\"type\":2}");
        req.setSendType(1);
        // The send time is a minute ahead, so the first run finds nothing due and makes no
        // details.
        req.setSendTime(DateUtils.addMinutes(new Date(), 1));
        long taskId = gs.create(req);
        run(GroupSendConditionExec.class);
        assertThat(gs.targets(taskId)).isEmpty();
        // Moving the subtask's send time a minute into the past makes it due for the second run.
        gs.jdbc.update("UPDATE message_group_send_subtask SET send_time = NOW() - INTERVAL 1 MINUTE WHERE task_id = ?", taskId);
        run(GroupSendConditionExec.class);
        assertThat(gs.targets(taskId)).containsExactly(data.a + ">" + data.r1 + ":0");
    }

    @Test
    void marketCreateRoomWhenEnabledRotatesTheLiveCodesAndSettlesTimedOutCreates() throws Exception {
        md.newUser();
        // g is the group of an enabled room plan; its create has not started yet.
        Long g = md.groupId(md.add(md.roomPlan(true)));
        // a create of another plan's group sent 6 minutes ago, with no result (a waiting create holds its group back)
        Long other = md.add(md.roomPlan(true));
        // Status 0 with no result, created 6 minutes ago, stands for a create still waiting on a
        // reply; the request id includes g so it is unique per run.
        gs.jdbc.update("INSERT INTO market_create_room_log (plan_id, plan_type, plan_group_id, wework_id, request_id, status, create_time)"
                + " VALUES (?, 2, ?, ?, ?, 0, NOW() - INTERVAL 6 MINUTE)", other, md.groupId(other), md.data.a, "lost" + g);
        // Each row reads "status:error_code:nickname"; ORDER BY id puts the inserted lost create
        // first and any new create of g after it.
        String logs = "SELECT CONCAT(status, ':', COALESCE(error_code, ''), ':', COALESCE(nickname, '')) FROM market_create_room_log"
                + " WHERE plan_group_id IN (?, ?) ORDER BY id";
        try {
            // off unless market.create.room.enabled is true
            run(MarketCreateRoom.class);
            // With the feature off, the only row is the lost create, untouched, and g gets no
            // create.
            assertThat(gs.jdbc.queryForList(logs, String.class, g, md.groupId(other))).containsExactly("0::");
            // addFirst gives this source precedence over the others, and the job reads the flag on
            // each run, so only this run sees it enabled.
            env.getPropertySources().addFirst(new MapPropertySource("jobTest", Map.of("market.create.room.enabled", "true")));
            try {
                run(MarketCreateRoom.class);
            } finally {
                // Removed in finally so later tests see the flag off again.
                env.getPropertySources().remove("jobTest");
            }
            // the group's first room is being made; the lost create failed as timed out
            assertThat(gs.jdbc.queryForList(logs, String.class, g, md.groupId(other))).containsExactly("2:504:", "0::P1群");
        } finally {
            // Cleans up the marketing data the helper made, even when an assertion fails.
            md.done();
        }
    }

    @Test
    void aRunIsSkippedWhileAnotherHoldsTheLockOrInRd() throws Exception {
        WeworkData data = gs.newUser();
        long taskId = gs.create(gs.toContacts(data.m1));
        // The job lock key is built from the job's simple class name; holding it here makes the
        // job find it taken.
        String key = "WW_JOB_" + GroupSendTimeExec.class.getSimpleName();
        redisLock.lock(key, "", 1, 60, 0);
        try {
            run(GroupSendTimeExec.class);
        } finally {
            // the skipped run leaves the other holder's lock alone
            assertThat(redis.hasKey(prefix + key)).isTrue();
            redisLock.unlock(key);
        }
        // EnvironmentUtil's constructor sets the environment that getEnvironment returns, so the
        // old name is kept and put back in finally.
        String env = EnvironmentUtil.getEnvironment().name();
        // In "rd" the job skips its work.
        new EnvironmentUtil("rd");
        try {
            run(GroupSendTimeExec.class);
        } finally {
            new EnvironmentUtil(env);
        }
        // After both skipped runs the target is still unsent and there is no link operation.
        assertThat(gs.targets(taskId)).containsExactly(data.a + ">" + data.m1 + ":0");
        assertThat(gs.linkOps(taskId)).isEmpty();

        // With the lock free and the environment restored, the same job now sends.
        run(GroupSendTimeExec.class);
        gs.awaitSent(taskId);
        assertThat(gs.linkOps(taskId)).hasSize(1);
        // The job's own lock is gone after a normal run.
        assertThat(redis.hasKey(prefix + key)).isFalse();
    }
}
