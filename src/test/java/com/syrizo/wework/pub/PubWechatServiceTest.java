/*
 * Drives WechatService's accept-friend callback from end to end. ContactService sends an accept
 * command, a callback carrying its requestId is handled, and the results are checked in
 * logic_auto_accept_friend_log, the queue table, and two Kafka topics on the embedded broker. With
 * an active contact row, the callback writes a log row and publishes to both topics. With the row
 * missing or marked deleted, the callback is parked in the queue, and findInQueueContact replays
 * it once the contact is given. A callback with code 2000 publishes to the event topic and is not
 * queued.
 */
package com.syrizo.wework.pub;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.contact.request.AcceptWxFriendReq;
import com.syrizo.wework.pub.dto.AcceptWechatFriendResp;
import com.syrizo.wework.pub.service.WechatService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

@SpringBootTest
class PubWechatServiceTest {

    @Autowired
    private WechatService wechatService;

    @Autowired
    private ContactService contactService;

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private EmbeddedKafkaBroker broker;

    @Value("${spring.kafka.producer.messageEvent.topic}")
    private String eventTopic;

    @Value("${kafka.topic.weworkCommonMsg}")
    private String commonTopic;

    /**
     * JUnit makes a new instance for each test, so every test gets its own bizId and tag, and the
     * ids and topics' records derived from them do not mix.
     */
    private final long bizId = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    private final String weworkId = "ww" + tag;
    private final String friendId = "fr" + tag;

    /** The robot online with the link stand-in and the accept-friend command as api.wechat's WechatServiceImpl sends it. */
    private String acceptCommand() {
        // A wework_device row for weworkId is inserted before the command is sent. The requestId
        // returned ties together the callback, the log row and the Kafka records.
        jdbc.update("INSERT INTO wework_device (wework_id, imei, token) VALUES (?, ?, ?)", weworkId, "imei" + tag, "token" + tag);
        AcceptWxFriendReq req = new AcceptWxFriendReq();
        req.setWeworkId(weworkId);
        req.setBizId(bizId);
        req.setCorpId("corp" + bizId);
        req.setOpPlatform(1);
        req.setUrl("wxroute://" + tag);
        req.setRobotWechatId("wx" + tag);
        req.setFriendWechatId("wxf" + tag);
        req.setAddType(3);
        req.setAddSource("search");
        req.setContent("hi " + tag);
        req.setReceiveDate(new Date());
        return contactService.acceptWxFriend(req).getRequestId();
    }

    /**
     * Builds the callback response for requestId: cmd 3, the given result code, and a JSON body
     * naming both sides of the friendship. The tests below use code 0 for success and 2000 for
     * failure.
     */
    private OpBaseResponse callback(String requestId, int code) {
        AcceptWechatFriendResp body = new AcceptWechatFriendResp();
        body.setRobotWeWorkId(weworkId);
        body.setFriendWeWorkId(friendId);
        body.setRobotWeChatId("wx" + tag);
        body.setFriendWeChatId("wxf" + tag);
        OpBaseResponse response = new OpBaseResponse();
        response.setRequestId(requestId);
        response.setCmd(3);
        response.setCode(code);
        response.setBody(JSON.toJSONString(body));
        return response;
    }

    /**
     * Seeds the contact row for weworkId and friendId, with deleted set to 0 or 1. Its nickname
     * Ann and corp values oc and Other corp reappear in the log row and the published content.
     */
    private void contact(int deleted) {
        jdbc.update("INSERT INTO wework_contact (wework_id, contact_id, nickname, owner_corp_id, corp_name, biz_id, corp_id, is_deleted)"
                + " VALUES (?, ?, 'Ann', 'oc', 'Other corp', ?, ?, ?)", weworkId, friendId, bizId, "corp" + bizId, deleted);
    }

    private int logRows(String requestId) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM logic_auto_accept_friend_log WHERE accept_request_id = ?", Integer.class, requestId);
    }

    /**
     * Counts queue rows not marked deleted that are keyed by weworkId and friendId with m_type 1.
     * These are the callbacks parked for this test's contact.
     */
    private int queued() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM queue WHERE m_key = ? AND m_key2 = ? AND m_type = 1 AND is_deleted = 0",
                Integer.class, weworkId, friendId);
    }

    /** Records of both topics that mention the requestId, waiting until count of them came. */
    private List<ConsumerRecord<String, String>> records(String requestId, int count) {
        // Uses a consumer group per test instance with auto-commit off. consumerProps starts from
        // the earliest offset, so records sent before subscribing are still read.
        Map<String, Object> props = KafkaTestUtils.consumerProps("test" + tag, "false", broker);
        // A short metadata max age makes the consumer find the subscribed topics quickly.
        props.put(ConsumerConfig.METADATA_MAX_AGE_CONFIG, 500);
        List<ConsumerRecord<String, String>> found = new ArrayList<>();
        try (Consumer<String, String> consumer = new DefaultKafkaConsumerFactory<>(props, new StringDeserializer(),
                new StringDeserializer()).createConsumer()) {
            consumer.subscribe(List.of(eventTopic, commonTopic));
            // Polls for up to 30 seconds and stops once count matching records have arrived. A
            // timeout returns fewer than count, and a small count can return before later records
            // appear.
            long end = System.currentTimeMillis() + 30_000;
            while (found.size() < count && System.currentTimeMillis() < end) {
                consumer.poll(Duration.ofMillis(300)).forEach(r -> {
                    // Matching is a substring test on the value, so any record whose text contains
                    // the requestId counts.
                    if (r.value().contains(requestId)) {
                        found.add(r);
                    }
                });
            }
        }
        return found;
    }

    @Test
    void acceptedFriendIsLoggedAndPublished() {
        contact(0);
        String requestId = acceptCommand();
        wechatService.acceptWxFriendCallback(callback(requestId, 0));

        // The log row combines fields from the command (content, add type and source) with fields
        // from the contact row (nickname and corp), and sets is_friend to 1.
        Map<String, Object> log = jdbc.queryForMap("SELECT wework_id, contact_id, content, add_type, add_source, is_friend,"
                + " contact_corp_id, contact_corp_name, nickname, biz_id FROM logic_auto_accept_friend_log WHERE accept_request_id = ?", requestId);
        assertThat(log).containsEntry("wework_id", weworkId).containsEntry("contact_id", friendId).containsEntry("content", "hi " + tag)
                .containsEntry("add_type", 3).containsEntry("add_source", "search").containsEntry("is_friend", 1)
                .containsEntry("contact_corp_id", "oc").containsEntry("contact_corp_name", "Other corp").containsEntry("biz_id", bizId);

        // Two records are expected. One is on the event topic, keyed by requestId with cmd -32.
        // The other is on the common topic with msgType 1 and subSystem manager.
        List<ConsumerRecord<String, String>> records = records(requestId, 2);
        ConsumerRecord<String, String> event = records.stream().filter(r -> r.topic().equals(eventTopic)).findFirst().orElseThrow();
        assertThat(event.key()).isEqualTo(requestId);
        assertThat(JSON.parseObject(event.value()).getIntValue("cmd")).isEqualTo(-32);
        JSONObject common = JSON.parseObject(records.stream().filter(r -> r.topic().equals(commonTopic)).findFirst().orElseThrow().value());
        assertThat(common.getIntValue("msgType")).isEqualTo(1);
        assertThat(common.getString("subSystem")).isEqualTo("manager");
        // content is itself a JSON string, so it is parsed a second time to reach the apply
        // details.
        JSONObject applyEvent = JSON.parseObject(common.getString("content"));
        assertThat(applyEvent.getString("contactId")).isEqualTo(friendId);
        assertThat(applyEvent.getString("applyContent")).isEqualTo("hi " + tag);
        assertThat(applyEvent.getString("nickname")).isEqualTo("Ann");
    }

    @Test
    void callbackOfAnUnknownContactIsParkedAndReplayedOnceTheContactExists() {
        String requestId = acceptCommand();
        // No wework_contact row exists yet, so the callback is queued once and writes no log row.
        wechatService.acceptWxFriendCallback(callback(requestId, 0));
        assertThat(queued()).isEqualTo(1);
        assertThat(logRows(requestId)).isZero();

        contact(0);
        // Handing over the contact that now exists replays the parked callback. The test waits up
        // to 20 seconds for the log row to appear and the queue row to clear, so the replay need
        // not finish within this call.
        wechatService.findInQueueContact(Collections.singletonList(weworkContactMapper.queryByWeworkIdAndContactId(weworkId, friendId)));
        await().atMost(Duration.ofSeconds(20)).until(() -> logRows(requestId) == 1 && queued() == 0);
    }

    @Test
    void failedCallbacksStopAfterTheEventTopicAndDeletedContactsAreParked() {
        contact(1);
        String failedId = acceptCommand();
        // A 2000 code is not queued even though the contact is marked deleted, yet a record still
        // reaches the event topic.
        wechatService.acceptWxFriendCallback(callback(failedId, 2000));
        assertThat(queued()).isZero();
        assertThat(records(failedId, 1)).extracting(ConsumerRecord::topic).containsExactly(eventTopic);

        // A success code with an empty body is not queued either.
        OpBaseResponse empty = callback(failedId, 0);
        empty.setBody("");
        wechatService.acceptWxFriendCallback(empty);
        assertThat(queued()).isZero();

        // The same requestId with code 0 and a real body, against the deleted contact, is parked
        // in the queue and writes no log row.
        wechatService.acceptWxFriendCallback(callback(failedId, 0));
        assertThat(queued()).isEqualTo(1);
        assertThat(logRows(failedId)).isZero();
    }
}
