/*
 * Exercises the account service on a fixture that is rebuilt and signed in before each test and
 * signed out after it. The tests cover listing accounts with device, online state and bound user,
 * and filtering by online and bound state. They also cover binding, unbinding and rebinding under
 * the business's bind quota, and reading online events from an Elasticsearch index. The last test
 * checks online lookups through both operation services. Binding results are read straight from
 * wework_account.user_id rather than through the service.
 */
package com.syrizo.wework.wework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.msg.common.service.WeworkOperateService;
import com.syrizo.wework.wework.dto.request.account.BindUserReqDto;
import com.syrizo.wework.wework.dto.request.account.OnlineLogReqDto;
import com.syrizo.wework.wework.dto.request.account.WeworkAccountReqDto;
import com.syrizo.wework.wework.dto.response.account.OnlineLogRespDto;
import com.syrizo.wework.wework.dto.response.account.WeworkAccountRespDto;
import com.syrizo.wework.wework.service.WeworkAccountService;
import com.syrizo.wework.wework.service.WeworkOperationService;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.xcontent.XContentType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkAccountServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkAccountService accountService;

    @Autowired
    private WeworkOperationService operationService;

    @Autowired
    private WeworkOperateService operateService;

    @Autowired
    private RestHighLevelClient es;

    @Value("${elasticsearch.index.onOffLineMsg}")
    private String onOffLineIndex;

    @BeforeEach
    void create() {
        // Builds the shared accounts and signs a user in; every service call in the tests runs
        // under that login.
        data.create();
    }

    @AfterEach
    void signOut() {
        // Signing out after each test keeps one test's login from carrying into the next.
        data.signIn.signOut();
    }

    /**
     * A null argument leaves that filter unset, and a fresh PageDto makes the listing run with
     * default paging.
     */
    private List<WeworkAccountRespDto> list(Boolean bound, Integer status) {
        WeworkAccountReqDto req = new WeworkAccountReqDto();
        req.setAlreadyBindUser(bound);
        req.setStatus(status);
        req.setPageDto(new PageDto());
        return accountService.list(req);
    }

    /**
     * With no ids the varargs give an empty list, which the binding calls are expected to reject.
     */
    private BindUserReqDto bind(Long userId, String... weworkIds) {
        BindUserReqDto req = new BindUserReqDto();
        req.setUserId(userId);
        req.setWeworkIds(Arrays.asList(weworkIds));
        return req;
    }

    /**
     * Reads the stored user straight from the table so the check does not depend on the service's
     * own read path; queryForObject throws if the id has no row.
     */
    private Long boundUser(String weworkId) {
        return data.jdbc.queryForObject("SELECT user_id FROM wework_account WHERE wework_id = ?", Long.class, weworkId);
    }

    @Test
    void listShowsManagedAccountsWithOnlineStatusDeviceAndBoundUser() {
        List<WeworkAccountRespDto> accounts = list(null, null);
        // Only the fixture's two accounts appear, in this order, with the first one online and
        // bound to the signed-in user.
        assertThat(accounts).extracting(WeworkAccountRespDto::getWeworkId).containsExactly(data.a, data.b);
        WeworkAccountRespDto a = accounts.get(0);
        assertThat(a.getStatusDesc()).isEqualTo("在线");
        assertThat(a.getModel()).isEqualTo("P40");
        assertThat(a.getOsVer()).isEqualTo("10");
        assertThat(a.getBindUserId()).isEqualTo(data.signIn.userId);
        assertThat(a.getBindUserLoginName()).isEqualTo(data.signIn.loginName);
        assertThat(accounts.get(1).getStatusDesc()).isEqualTo("离线");
    }

    @Test
    void listFiltersByOnlineStatusInMemoryAndByBoundState() {
        // Status 1 keeps online accounts and 0 keeps offline ones.
        assertThat(list(true, 1)).extracting(WeworkAccountRespDto::getWeworkId).containsExactly(data.a);
        assertThat(list(true, 0)).extracting(WeworkAccountRespDto::getWeworkId).containsExactly(data.b);
        // An account stored with user_id -1 counts as unbound, so it is the only one a bound=false
        // listing returns.
        data.account("wu" + data.a, data.signIn.bizId, -1L);
        assertThat(list(false, null)).extracting(WeworkAccountRespDto::getWeworkId).containsExactly("wu" + data.a);

        // With a node id, no PageDto and bound=false the listing is empty, and with a user query
        // that matches nobody the bound listing is empty as well.
        WeworkAccountReqDto req = new WeworkAccountReqDto();
        req.setNodeId(data.signIn.nodeId);
        req.setAlreadyBindUser(false);
        assertThat(accountService.list(req)).isEmpty();
        req.setAlreadyBindUser(true);
        req.setPageDto(new PageDto());
        req.setUserQuery("nobody-" + data.a);
        assertThat(accountService.list(req)).isEmpty();
    }

    @Test
    void bindingUnbindingAndRebindingWriteTheBoundUserWithinTheQuota() {
        // Unbinding writes -1, the same value the unbound listing treats as free.
        accountService.unbinding(bind(null, data.a));
        assertThat(boundUser(data.a)).isEqualTo(-1L);
        assertThat(list(false, null)).extracting(WeworkAccountRespDto::getWeworkId).containsExactly(data.a);

        accountService.binding(bind(data.signIn.userId, data.a));
        assertThat(boundUser(data.a)).isEqualTo(data.signIn.userId);

        accountService.changeBindUser(bind(data.signIn.userId + 1, data.b));
        assertThat(boundUser(data.b)).isEqualTo(data.signIn.userId + 1);
        // Changing to a null user and unbinding an empty id list both fail with
        // IllegalArgumentException.
        assertThatThrownBy(() -> accountService.changeBindUser(bind(null, data.b))).isInstanceOf(IllegalArgumentException.class);
        assertThatThrownBy(() -> accountService.unbinding(bind(null))).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void bindingBeyondTheBusinessQuotaIsRefused() {
        // With the quota at 2, the accounts already bound in the fixture fill it. Binding the
        // extra account, created with a null user, must fail with a shortfall message and leave
        // user_id null.
        data.jdbc.update("UPDATE uc_business SET wework_bind_quota = 2 WHERE biz_id = ?", data.signIn.bizId);
        data.account("wx" + data.a, data.signIn.bizId, null);
        assertThatThrownBy(() -> accountService.binding(bind(data.signIn.userId, "wx" + data.a)))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining("不够");
        assertThat(boundUser("wx" + data.a)).isNull();
        // Freeing one bound account makes room, so the same binding then succeeds.
        accountService.unbinding(bind(null, data.b));
        accountService.binding(bind(data.signIn.userId, "wx" + data.a));
        assertThat(boundUser("wx" + data.a)).isEqualTo(data.signIn.userId);
    }

    @Test
    void onlineLogReadsTheAccountsEventsOfTheUsersCorpNewestFirst() throws Exception {
        // Four events are indexed: two inside the one-minute window for the user's corp, one from
        // another corp and one ten minutes old; only the first two may come back.
        long now = System.currentTimeMillis();
        logEvent(data.a, data.signIn.corpId, 0, now - 3000);
        logEvent(data.a, data.signIn.corpId, 1, now - 2000);
        logEvent(data.a, "other" + data.signIn.corpId, 0, now - 1500);
        logEvent(data.a, data.signIn.corpId, 0, now - 600_000);

        OnlineLogReqDto req = new OnlineLogReqDto();
        req.setWeworkId(data.a);
        req.setStartTime(new Date(now - 60_000));
        req.setEndTime(new Date(now));
        List<OnlineLogRespDto> log = accountService.onlineLog(req);
        // Results come newest first, so the type 1 event at now-2000 precedes the type 0 event at
        // now-3000. Type 1 shows the offline text and type 0 the online text.
        assertThat(log).extracting(OnlineLogRespDto::getTypeStr).containsExactly("离线", "上线");
        assertThat(log).extracting(OnlineLogRespDto::getTime).containsExactly(now - 2000, now - 3000);

        // A window whose end equals its start is rejected.
        req.setEndTime(req.getStartTime());
        assertThatThrownBy(() -> accountService.onlineLog(req)).isInstanceOf(IllegalArgumentException.class);
    }

    private void logEvent(String weworkId, String corpId, int type, long time) throws Exception {
        // Refresh policy IMMEDIATE makes the document searchable as soon as index returns, so the
        // query that follows sees it. The JSON is built by concatenation, so the ids passed in
        // must not contain quotes.
        IndexRequest request = new IndexRequest(onOffLineIndex, "doc").setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE)
                .source("{\"weworkId\":\"" + weworkId + "\",\"corpId\":\"" + corpId + "\",\"type\":" + type + ",\"time\":" + time + "}",
                        XContentType.JSON);
        es.index(request, RequestOptions.DEFAULT);
    }

    @Test
    void onlineStatusComesFromTheLinkServer() {
        Long bizId = data.signIn.bizId;
        // The first fixture account reads as online and the second as offline through the single
        // check, the set-based map and the list-based map alike.
        assertThat(operationService.isOnline(bizId, data.a)).isTrue();
        assertThat(operationService.isOnline(bizId, data.b)).isFalse();
        assertThat(operationService.onLineByWeworkIds(bizId, Sets.newHashSet(data.a, data.b)))
                .containsEntry(data.a, true).containsEntry(data.b, false);
        assertThat(operateService.queryWeworkIsOnline(bizId, Arrays.asList(data.a, data.b)))
                .containsEntry(data.a, true).containsEntry(data.b, false);
        // An empty id set is rejected instead of giving an empty map.
        assertThatThrownBy(() -> operationService.onLineByWeworkIds(bizId, Sets.newHashSet()))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
