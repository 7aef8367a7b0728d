/*
 * Tests MarketingWarnService, which keeps a plan's warnings per account in a Redis hash, reads and
 * cancels them, and posts alarms through AlarmStub. Posting is asynchronous, so alarm checks poll
 * with Awaitility for up to ten seconds. The hash key is the configured prefix plus mp:w: plus the
 * plan id, with the account id as field; the stale-warning test writes to it directly.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import com.syrizo.wework.marketing.dto.WarnDto;
import com.syrizo.wework.marketing.dto.request.CancelWarnReq;
import com.syrizo.wework.marketing.dto.response.WarnMessageDto;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.stub.alarm.AlarmStub;
import com.syrizo.wework.wework.WeworkData;

import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Room-creation warnings of a plan: kept per account in Redis (stale ones dropped), read, cancelled,
 * and each posted to the alarm service.
 */
@SpringBootTest
class MarketingWarnServiceTest {

    @Autowired
    private MarketingData md;

    @Autowired
    private MarketingWarnService service;

    @Autowired
    private AlarmStub alarm;

    @Autowired
    private RedisTemplate<String, String> redis;

    /**
     * Key prefix that the test puts in front of the warning hash key.
     */
    @Value("${spring.redis.key.prefix}")
    private String prefix;

    private WeworkData data;

    @BeforeEach
    void create() {
        data = md.newUser();
    }

    @AfterEach
    void done() {
        md.done();
    }

    @Test
    void warningsAreKeptReadCancelledAndAlerted() {
        Long id = md.add(md.memberPlan(data.a));
        // Two warnings on one plan, one per account, are stored as separate hash fields.
        service.warnMarketPlan(id, data.a, 5, "no quota");
        service.warnMarketPlan(id, data.b, 6, "offline");

        assertThat(service.getWarn(id, data.a)).extracting("code", "msg").containsExactly(5, "no quota");
        assertThat(service.getWarnMap(id)).containsOnlyKeys(data.a, data.b);
        WarnMessageDto message = service.getWarnMessage(id);
        // The expiry reported is more than 1700 seconds ahead of now.
        assertThat(message.getExpireTime()).isGreaterThan(System.currentTimeMillis() + 1700_000L);
        assertThat(message.getList()).extracting("weworkId", "nickname", "code").containsExactlyInAnyOrder(
                tuple(data.a, "nick-" + data.a, 5), tuple(data.b, "nick-" + data.b, 6));
        String planName = md.jdbc.queryForObject("SELECT name FROM marketing_plan WHERE id = ?", String.class, id);
        // The alarm text must contain the plan name, the account in brackets and the code in
        // brackets followed by the message, and must go to a fixed agent id.
        await().atMost(Duration.ofSeconds(10)).until(() -> alarm.messages().stream().anyMatch(m ->
                m.get("message").toString().contains(planName) && m.get("message").toString().contains("[" + data.b + "]")
                        && m.get("message").toString().contains("[6]offline") && "1000008".equals(m.get("agentId"))));

        // Cancelling one account removes only that field. A CancelWarnReq with just the plan id
        // clears them all, after which there is no warning message at all.
        service.cancalWarnMarketPlan(id, data.a);
        assertThat(service.getWarn(id, data.a)).isNull();
        CancelWarnReq all = new CancelWarnReq();
        all.setId(id);
        service.cancalWarnMarketPlan(all);
        assertThat(service.getWarnMessage(id)).isNull();
    }

    @Test
    void staleWarningsAreDroppedAndUnknownPlansAreNotAlerted() {
        Long id = md.add(md.memberPlan(data.a));
        WarnDto old = new WarnDto();
        old.setCode(1);
        old.setMsg("old");
        // A warning stamped 1801 seconds ago counts as stale.
        old.setTimestamp(System.currentTimeMillis() - 1801_000L);
        redis.opsForHash().put(prefix + "mp:w:" + id, data.a, old);
        // Writing a new warning drops the stale field from Redis, as the next two checks show.
        service.warnMarketPlan(id, data.b, 2, "new");

        assertThat(service.getWarnMap(id)).containsOnlyKeys(data.b);
        assertThat(redis.opsForHash().hasKey(prefix + "mp:w:" + id, data.a)).isFalse();

        // The alarm stub collects messages from every test, so only growth and content are
        // checked.
        int before = alarm.messages().size();
        // A plan id of -1 raises no alarm, while an account of another business on a real plan is
        // still alerted.
        service.weworkAlert(-1L, data.a, 1, "nobody");
        service.weworkAlert(id, data.c, 3, "other biz account");
        await().atMost(Duration.ofSeconds(10)).until(() -> alarm.messages().stream().anyMatch(m ->
                m.get("message").toString().contains("other biz account")));
        assertThat(alarm.messages().stream().noneMatch(m -> m.get("message").toString().contains("nobody"))).isTrue();
        assertThat(alarm.messages().size()).isGreaterThan(before);
    }
}
