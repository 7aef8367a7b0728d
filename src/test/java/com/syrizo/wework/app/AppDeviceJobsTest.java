/*
 * Integration tests for device-side app services: encryption config storage, pulling a device's
 * log through the link server, and saving device logs into Elasticsearch. Tests that need a user
 * sign in through SignIn, and every test ends by clearing the thread's bound request. The log pull
 * is checked both by its response and by the command row written to link_op_log. Indexing is
 * checked by refreshing and searching the index until the document shows up.
 */
package com.syrizo.wework.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.awaitility.Awaitility.await;

import com.syrizo.wework.SignIn;
import com.syrizo.wework.app.dto.request.AppEncrytionRequest;
import com.syrizo.wework.app.dto.request.LogReqDto;
import com.syrizo.wework.app.dto.request.PullLogReqDto;
import com.syrizo.wework.app.dto.request.PullLogRespDto;
import com.syrizo.wework.app.service.AppEncryptionService;
import com.syrizo.wework.app.service.AppLogService;
import com.syrizo.wework.app.service.LogService;
import com.syrizo.wework.dal.app.entity.AppEncryptionConfig;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class AppDeviceJobsTest {

    @Autowired
    private AppEncryptionService encryptionService;

    @Autowired
    private AppLogService appLogService;

    @Autowired
    private LogService logService;

    @Autowired
    private RestHighLevelClient client;

    @Value("${elasticsearch.index.weworkLog}")
    private String logIndex;

    @Autowired
    private SignIn signIn;

    @Autowired
    private JdbcTemplate jdbc;

    private final String tag = UUID.randomUUID().toString().substring(0, 8);

    @AfterEach
    void signOut() {
        // Runs after every test, also those that never signed in; resetting with nothing bound
        // just leaves the holder empty.
        signIn.signOut();
    }

    private static AppEncrytionRequest config(String version, String config) {
        AppEncrytionRequest req = new AppEncrytionRequest();
        req.setVersion(version);
        req.setConfig(config);
        return req;
    }

    private PullLogReqDto pull(String weworkId) {
        PullLogReqDto req = new PullLogReqDto();
        req.setWeworkId(weworkId);
        // A window covering the last hour, e.g. 09:00 to 10:00 when run at 10:00, so start lies
        // before end; type 1 and upload method 2 are fixed, and the upload method is checked in
        // the sent body.
        req.setStartTime(new Date(System.currentTimeMillis() - 3_600_000));
        req.setEndTime(new Date());
        req.setType(1);
        req.setUploadMethod(2);
        return req;
    }

    @Test
    void encryptionConfigIsAddedUpdatedQueriedAndDeleted() {
        // The version carries the tag, so this run's row does not mix with others in the shared
        // table.
        String version = "v" + tag;
        encryptionService.addEncryptionConfig(config(version, "key-a"));
        encryptionService.updateEncryptionConfig(config(version, "key-b"));
        // After the update the version has exactly one row, holding key-b, so update replaces the
        // row rather than adding one.
        assertThat(encryptionService.queryEncryptionConfig(version)).extracting(AppEncryptionConfig::getConfig).containsExactly("key-b");
        // ALL lists every version, this one included.
        assertThat(encryptionService.queryEncryptionConfig("ALL")).extracting(AppEncryptionConfig::getVersion).contains(version);

        encryptionService.deleteEncryptionConfig(version);
        assertThat(encryptionService.queryEncryptionConfig(version)).isEmpty();
        // Once the version is deleted, updating it is refused with the version named in the
        // message.
        assertThatThrownBy(() -> encryptionService.updateEncryptionConfig(config(version, "key-c")))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("Invalid version " + version);
        // A null request is refused with IllegalArgumentException.
        assertThatThrownBy(() -> encryptionService.addEncryptionConfig(null)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void pullingADevicesLogSendsTheCommandThroughTheLinkServer() {
        // The pull runs as a signed-in user, whose business and corp are expected on the logged
        // command.
        signIn.newUser();
        String weworkId = "ww" + tag;
        // A device row for the account; the next test, which has no such row, gets code 400
        // instead.
        jdbc.update("INSERT INTO wework_device (wework_id, imei, token) VALUES (?, ?, ?)", weworkId, "imei" + tag, "token" + tag);

        PullLogRespDto resp = appLogService.pullLog(pull(weworkId));
        assertThat(resp.getErrorCode()).isZero();
        Map<String, Object> row = jdbc.queryForMap("SELECT wework_id, biz_id, corp_id, request_body FROM link_op_log WHERE request_id = ?",
                resp.getRequestId());
        assertThat(row).containsEntry("wework_id", weworkId).containsEntry("biz_id", signIn.bizId).containsEntry("corp_id", signIn.corpId);
        // The JSON body is checked as text: uploadMethod comes from the request and opPlatform 1
        // is set by the service.
        assertThat((String) row.get("request_body")).contains("\"uploadMethod\":2", "\"opPlatform\":1");
    }

    @Test
    void pullLogPassesLinkServerRefusalsOnAndNeedsUserAndValidTimes() {
        // With no request bound to the thread, the current-user check fails first.
        assertThatThrownBy(() -> appLogService.pullLog(pull("ww" + tag)))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("当前操作用户信息为空");
        signIn.newUser();
        // Same account id but no device row: the refusal comes back as code 400 with no requestId,
        // not as an exception.
        PullLogRespDto offline = appLogService.pullLog(pull("ww" + tag));
        assertThat(offline.getErrorCode()).isEqualTo(400L);
        assertThat(offline.getRequestId()).isNull();
        PullLogReqDto reversed = pull("ww" + tag);
        // An end time at the epoch lies before the start, so validation throws.
        reversed.setEndTime(new Date(0));
        assertThatThrownBy(() -> appLogService.pullLog(reversed)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void deviceLogsAreIndexedInElasticsearch() {
        // Only class and method are set; the indexed document joins them as Cls + tag + .run in
        // its method field and keeps the input under inputParameter.
        LogReqDto log = new LogReqDto();
        log.setClazz("Cls" + tag);
        log.setMethod("run");
        logService.saveLogs(Collections.singletonList(log));

        // The document may not be searchable at once, so the check is retried for up to 30
        // seconds, and ignoreExceptions also retries while the index is not there yet.
        await().atMost(Duration.ofSeconds(30)).ignoreExceptions().untilAsserted(() -> {
            // A refresh makes recently indexed documents visible to the search that follows.
            client.indices().refresh(new RefreshRequest(logIndex), RequestOptions.DEFAULT);
            // method.keyword is the exact keyword subfield, so the term query matches only the
            // whole string.
            SearchResponse found = client.search(new SearchRequest(logIndex).source(new SearchSourceBuilder()
                    .query(QueryBuilders.termQuery("method.keyword", "Cls" + tag + ".run"))), RequestOptions.DEFAULT);
            // Exactly one hit is expected, since the tag makes the method name unique to this run.
            assertThat(found.getHits().getTotalHits()).isEqualTo(1L);
            Map<String, Object> source = found.getHits().getAt(0).getSourceAsMap();
            assertThat(source).containsKey("@timestamp");
            assertThat((Map<String, Object>) source.get("inputParameter")).containsEntry("clazz", "Cls" + tag);
        });
    }
}
