/*
 * Checks SettingService against the test database and Kafka: listing a business's parameters,
 * single and batch updates, seeding defaults for a new business, the operate-log rows each change
 * writes, and the change events sent to the platform-event topic. Each run picks a random business
 * id and uses the id after it as a second business, so rows and events left by earlier runs do not
 * match. The events helper reads the topic with its own consumer group and keeps only type-1
 * messages for those two ids, in the order they were sent.
 */
package com.syrizo.wework.system;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.dto.common.dto.system.SystemParamDto;
import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.system.dto.request.BatchModSettingReqDto;
import com.syrizo.wework.system.dto.request.SettingListReqDto;
import com.syrizo.wework.system.dto.response.SettingListRespDto;
import com.syrizo.wework.system.service.SettingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.kafka.test.utils.KafkaTestUtils;

@SpringBootTest
class SettingServiceTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Autowired
    private SettingService settingService;

    @Autowired
    private JdbcTemplate jdbc;

    @Value("${spring.kafka.bootstrap-servers}")
    private String brokers;

    @Value("${kafka.topic.wwPlatformEvent}")
    private String topic;

    @Test
    void listQueryAndWritesSendTheirChangeEvents() throws Exception {
        // Random business id between one million and half of Long.MAX_VALUE, so biz + 1 cannot
        // overflow. Before any write it still lists one entry per SystemParamName, the first two
        // valued 60 and 180.
        long biz = ThreadLocalRandom.current().nextLong(1_000_000, Long.MAX_VALUE / 2);
        assertThat(settingService.list(req(biz, null, null))).hasSize(SystemParamName.values().length)
                .extracting(SettingListRespDto::getParamValue).startsWith("60", "180");

        // Changing one row returns 1; the new value then shows by name, in the list filtered by
        // that name and as the first entry of the full list, the description comes from the enum,
        // and the other parameter keeps 180.
        assertThat(settingService.updateSetting(req(biz, "minAddFriendsInterval", "99"), biz)).isEqualTo(1);
        SettingListRespDto one = settingService.queryByName(biz, "minAddFriendsInterval");
        assertThat(one.getParamValue()).isEqualTo("99");
        assertThat(one.getParamDesc()).isEqualTo(SystemParamName.minAddFriendsInterval.getDesc());
        assertThat(settingService.queryByParamName(biz, SystemParamName.maxAddFriendsInterval).getParamValue()).isEqualTo("180");
        assertThat(settingService.list(req(biz, "minAddFriendsInterval", null))).extracting(SettingListRespDto::getParamValue).containsExactly("99");
        assertThat(settingService.list(req(biz, null, null)).get(0).getParamValue()).isEqualTo("99");

        // The batch repeats min at its current 99 and changes only max, to 200.
        BatchModSettingReqDto batch = new BatchModSettingReqDto();
        batch.setBizId(biz);
        batch.setParamDtoList(List.of(new SystemParamDto("minAddFriendsInterval", "99"), new SystemParamDto("maxAddFriendsInterval", "200")));
        settingService.batchUpdateSetting(batch, biz);
        assertThat(settingService.queryByName(biz, "maxAddFriendsInterval").getParamValue()).isEqualTo("200");

        // Seeding the next id writes 20 rows, all of which the list returns.
        long other = biz + 1;
        settingService.initDefaultSetting(other);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM setting WHERE biz_id = ?", Integer.class, other)).isEqualTo(20);
        assertThat(settingService.list(req(other, null, null))).hasSize(20);
        // create_by is matched against biz, the value passed as the second argument of both update
        // calls; one row is expected for the single update and one for the batch.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM operate_log WHERE create_by = ? AND page = '修改配置参数'", Integer.class, biz)).isEqualTo(2);

        // Three events in send order: one parameter for the single update, one for the batch (only
        // max, so the unchanged min is left out), and all 20 for the seeded defaults.
        List<JsonNode> events = events(biz, other, 3);
        assertThat(events).extracting(e -> e.get("params").size()).containsExactly(1, 1, 20);
        assertThat(events.get(0).at("/params/0/paramValue").asText()).isEqualTo("99");
        assertThat(events.get(1).at("/params/0/paramName").asText()).isEqualTo("maxAddFriendsInterval");
    }

    @Test
    void unknownOrEmptyParametersAreRefused() {
        // An unknown name is refused by updateSetting with BusinessException but by queryByName
        // with IllegalArgumentException, and a blank value inside a batch also throws
        // IllegalArgumentException.
        assertThatThrownBy(() -> settingService.updateSetting(req(1L, "noSuchParam", "1"), 7L)).isInstanceOf(BusinessException.class);
        assertThatThrownBy(() -> settingService.queryByName(1L, "noSuchParam")).isInstanceOf(IllegalArgumentException.class);
        BatchModSettingReqDto batch = new BatchModSettingReqDto();
        batch.setBizId(1L);
        batch.setParamDtoList(List.of(new SystemParamDto("minAddFriendsInterval", "")));
        assertThatThrownBy(() -> settingService.batchUpdateSetting(batch, 7L)).isInstanceOf(IllegalArgumentException.class);
    }

    /**
     * A null name lists every parameter; a name narrows the list to that one.
     */
    private static SettingListReqDto req(long biz, String name, String value) {
        SettingListReqDto req = new SettingListReqDto();
        req.setBizId(biz);
        req.setParamName(name);
        req.setParamValue(value);
        return req;
    }

    /** The change events (type 1, content parsed) of these businesses, in the order sent. */
    private List<JsonNode> events(long biz, long other, int expected) throws Exception {
        // Auto-commit is off and the group id is unique to biz; KafkaTestUtils.consumerProps also
        // sets auto.offset.reset to earliest, so the new group reads from the start of the topic
        // and sees events sent before it subscribed.
        Map<String, Object> props = KafkaTestUtils.consumerProps(brokers, "setting-test-" + biz, "false");
        List<JsonNode> found = new ArrayList<>();
        try (KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Collections.singletonList(topic));
            // Polls in half-second steps for up to 20 seconds and stops once the expected count is
            // reached; on timeout it returns what it has, and the caller's exact checks then fail.
            long end = System.currentTimeMillis() + 20_000;
            while (found.size() < expected && System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    JsonNode message = JSON.readTree(record.value());
                    // The content field is itself a JSON string, so it is parsed a second time to
                    // reach bizId and params.
                    JsonNode content = JSON.readTree(message.get("content").asText());
                    long of = content.get("bizId").asLong();
                    if (message.get("type").asInt() == 1 && (of == biz || of == other)) {
                        found.add(content);
                    }
                }
            }
        }
        return found;
    }
}
