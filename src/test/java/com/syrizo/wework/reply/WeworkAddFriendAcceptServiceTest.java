/*
 * Tests the auto-accept-friend service in three parts: the per-account enable switch and its
 * read-back, the friend-request log listing with its derived status and corp fields and its
 * paging, and manual acceptance of a logged request. Each test starts from data.create() and signs
 * the user out afterwards. Log rows are written straight into logic_auto_accept_friend_log with
 * JDBC, with times set relative to NOW(). Results are checked through the service and by querying
 * the tables.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.reply.ReplyTestSupport.enable;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.reply.dto.req.FriendAcceptLogListReq;
import com.syrizo.wework.reply.dto.req.FriendAcceptReq;
import com.syrizo.wework.reply.dto.resp.FriendAcceptLogResp;
import com.syrizo.wework.reply.service.WeworkAddFriendAcceptService;
import com.syrizo.wework.wework.WeworkData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkAddFriendAcceptServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkAddFriendAcceptService service;

    @BeforeEach
    void create() {
        data.create();
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /** A friend request to weworkId from contactId, received minutesAgo, last changed hoursAgo. */
    private void request(String weworkId, String contactId, int isFriend, Integer errorCode, String contactCorpId,
                         int minutesAgo, int hoursAgo) {
        // Writes the row under the signed-in user's biz and corp, with nickname "n-" plus
        // contactId, content 'hello' and error_msg 'busy'. errorCode and contactCorpId may be
        // NULL, and the listing derives its code and corp fields from them.
        data.jdbc.update("INSERT INTO logic_auto_accept_friend_log (biz_id, corp_id, wework_id, contact_id, nickname, content,"
                        + " contact_corp_id, is_friend, error_code, error_msg, receive_time, update_time) VALUES (?, ?, ?, ?, ?, 'hello',"
                        + " ?, ?, ?, 'busy', NOW() - INTERVAL ? MINUTE, NOW() - INTERVAL ? HOUR)",
                data.signIn.bizId, data.signIn.corpId, weworkId, contactId, "n-" + contactId, contactCorpId, isFriend, errorCode,
                minutesAgo, hoursAgo);
    }

    /**
     * The contact being accepted goes in targetWeworkId.
     */
    private static FriendAcceptReq accept(String weworkId, String contactId) {
        FriendAcceptReq req = new FriendAcceptReq();
        req.setWeworkId(weworkId);
        req.setTargetWeworkId(contactId);
        return req;
    }

    @Test
    void enableSetsTheSwitchOfAnAccountAndIsReadBack() {
        // Enabling b twice leaves one row for b holding the last value, 1. c was never set and is
        // missing from the map, not mapped to a default.
        service.enable(enable(null, data.a, 0));
        service.enable(enable(null, data.b, 0));
        service.enable(enable(null, data.b, 1));
        assertThat(service.queryIsEnabledByWeworkIds(data.signIn.bizId, data.signIn.corpId, List.of(data.a, data.b, data.c)))
                .containsOnly(Map.entry(data.a, 0), Map.entry(data.b, 1));
        assertThat(data.jdbc.queryForObject("SELECT COUNT(*) FROM logic_auto_accept_friend WHERE wework_id = ?", Integer.class, data.b))
                .isEqualTo(1);
        // A whitespace-only weworkId counts as no member chosen.
        assertThatThrownBy(() -> service.enable(enable(null, " ", 1))).hasMessage("没有选择成员");
    }

    @Test
    void logListShowsEachRequestWithItsStateAndCorp() {
        // The corporation row gives the signed-in corp the short name 'Us'. Contact x4 belongs to
        // corp 'other' and has its own name and avatar. Contact x3 belongs to the signed-in corp.
        data.jdbc.update("INSERT INTO wework_corporation (biz_id, corp_id, corp_simple_name) VALUES (?, ?, 'Us')",
                data.signIn.bizId, data.signIn.corpId);
        data.jdbc.update("INSERT INTO wework_contact (wework_id, contact_id, owner_corp_id, corp_name, avatar, biz_id, corp_id)"
                + " VALUES (?, 'x4', 'other', 'Other corp', 'http://av/x4', ?, ?)", data.a, data.signIn.bizId, data.signIn.corpId);
        data.jdbc.update("INSERT INTO wework_contact (wework_id, contact_id, owner_corp_id, biz_id, corp_id) VALUES (?, 'x3', ?, ?, ?)",
                data.a, data.signIn.corpId, data.signIn.bizId, data.signIn.corpId);
        // Expected tuples, newest receive time first. x1 is a friend: status 1, code 0, no retry.
        // x2 has a NULL error: code 1004, retry allowed. x3 has error 0 but is not a friend: code
        // 1003, no retry. x4 keeps its error 5 with retry allowed. The flag is 2 with corp 'Us'
        // where the contact's corp is the signed-in one: from the log for x1, from the contact row
        // for x3. It is 1 otherwise. x5 belongs to b and is left out.
        request(data.a, "x1", 1, 0, data.signIn.corpId, 1, 0);
        request(data.a, "x2", 0, null, null, 2, 3);
        request(data.a, "x3", 0, 0, null, 3, 0);
        request(data.a, "x4", 0, 5, null, 4, 0);
        request(data.b, "x5", 0, null, null, 5, 0);

        FriendAcceptLogListReq req = new FriendAcceptLogListReq();
        req.setWeworkId(data.a);
        List<FriendAcceptLogResp> rows = service.logList(req);
        assertThat(rows).extracting(FriendAcceptLogResp::getWeworkId, FriendAcceptLogResp::getStatus, FriendAcceptLogResp::getCode,
                FriendAcceptLogResp::getIsAllowRetry, FriendAcceptLogResp::getExternalFlag, FriendAcceptLogResp::getCorpName)
                .containsExactly(tuple("x1", 1, 0, 0, 2, "Us"), tuple("x2", 0, 1004, 1, 1, null), tuple("x3", 0, 1003, 0, 2, "Us"),
                        tuple("x4", 0, 5, 1, 1, "Other corp"));
        // For x4 the reason comes from error_msg and the avatar from its contact row.
        assertThat(rows.get(3).getReason()).isEqualTo("busy");
        assertThat(rows.get(3).getAvatar()).isEqualTo("http://av/x4");
        assertThat(rows.get(0).getContent()).isEqualTo("hello");

        // Status 0 keeps x2, x3 and x4, so the count is 3. Page 2 of size 2 holds only the third
        // row, x4.
        req.setStatus(0);
        req.setPageDto(new PageDto());
        req.getPageDto().setPageNum(2);
        req.getPageDto().setPageSize(2);
        assertThat(service.logList(req)).extracting(FriendAcceptLogResp::getWeworkId).containsExactly("x4");
        assertThat(req.getPageDto().getCount()).isEqualTo(3);
        assertThatThrownBy(() -> service.logList(new FriendAcceptLogListReq())).hasMessage("没有选择成员");
    }

    @Test
    void acceptFriendGoesThroughTheLinkServerOrMarksAnExistingContact() {
        // y1 and m1 are pending for a, and y2 is pending for b.
        request(data.a, "y1", 0, null, null, 1, 0);
        request(data.a, data.m1, 0, null, null, 1, 0);
        request(data.b, "y2", 0, null, null, 1, 0);

        // Acceptance through the link server raises retry_count to 1, records the retrying user
        // and resets error_code to 0, but leaves is_friend 0. The accept_request_id it stores
        // matches a link_op_log row naming account a.
        service.acceptFriend(accept(data.a, "y1"));
        Map<String, Object> log = data.jdbc.queryForMap("SELECT * FROM logic_auto_accept_friend_log WHERE contact_id = 'y1' AND wework_id = ?",
                data.a);
        assertThat(log).containsEntry("retry_count", 1).containsEntry("retry_user_id", data.signIn.userId).containsEntry("error_code", 0)
                .containsEntry("is_friend", 0);
        assertThat(data.jdbc.queryForObject("SELECT wework_id FROM link_op_log WHERE request_id = ?", String.class,
                log.get("accept_request_id"))).isEqualTo(data.a);

        // m1 is an existing contact of a, so the log row is marked as a friend with success_time
        // set. A second attempt is refused as already accepted.
        service.acceptFriend(accept(data.a, data.m1));
        assertThat(data.jdbc.queryForMap("SELECT is_friend, success_time FROM logic_auto_accept_friend_log WHERE contact_id = ?", data.m1))
                .containsEntry("is_friend", 1).extractingByKey("success_time").isNotNull();
        assertThatThrownBy(() -> service.acceptFriend(accept(data.a, data.m1))).hasMessage("已通过好友，请刷新页面");

        // b is refused as offline, and its retry_count stays 0, so the online check runs before
        // the count is raised.
        assertThatThrownBy(() -> service.acceptFriend(accept(data.b, "y2"))).hasMessage("成员不在线，请上线后重试");
        assertThat(data.jdbc.queryForObject("SELECT retry_count FROM logic_auto_accept_friend_log WHERE contact_id = 'y2' AND wework_id = ?",
                Integer.class, data.b)).isZero();
        // Account c is refused for lack of permission. A contact with no log row is an invalid
        // parameter. A blank contact id counts as no contact chosen.
        assertThatThrownBy(() -> service.acceptFriend(accept(data.c, "y1"))).hasMessage("用户没有权限操作该微信");
        assertThatThrownBy(() -> service.acceptFriend(accept(data.a, "nobody"))).hasMessage("无效的参数");
        assertThatThrownBy(() -> service.acceptFriend(accept(data.a, " "))).hasMessage("没有选择联系人");
    }
}
