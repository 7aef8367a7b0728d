/*
 * Tests the combined add-friend settings view. list merges each managed account's auto-reply,
 * auto-accept and auto-remark settings with nickname, online state, plan name and last updater,
 * orders accounts by latest change and supports search and paging. check refuses accounts or rooms
 * that already have a setting of the requested type. Settings are created through the individual
 * services, and one update time is moved with JDBC to fix the order.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.reply.ReplyTestSupport.enable;
import static com.syrizo.wework.reply.ReplyTestSupport.remark;
import static com.syrizo.wework.reply.ReplyTestSupport.joinGroup;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.reply.dto.req.CheckAutoReplyDto;
import com.syrizo.wework.reply.dto.req.FriendReplyConfigListReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyConfigResp;
import com.syrizo.wework.reply.service.JoinGroupReplyService;
import com.syrizo.wework.reply.service.WeworkAddFriendAcceptService;
import com.syrizo.wework.reply.service.WeworkAddFriendRemarkService;
import com.syrizo.wework.reply.service.WeworkAddFriendReplyService;
import com.syrizo.wework.reply.service.WeworkAddFriendService;
import com.syrizo.wework.wework.WeworkData;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class WeworkAddFriendServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private WeworkAddFriendService service;

    @Autowired
    private WeworkAddFriendReplyService replyService;

    @Autowired
    private WeworkAddFriendRemarkService remarkService;

    @Autowired
    private WeworkAddFriendAcceptService acceptService;

    @Autowired
    private JoinGroupReplyService joinGroupReplyService;

    @BeforeEach
    void create() {
        data.create();
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    /**
     * pageNum 0 leaves the PageDto null, so the call is unpaged. The request's PageDto after the
     * call is handed back in page[0] so callers can read count and curPageCount, and it is filled
     * in even for unpaged calls.
     */
    private List<FriendReplyConfigResp> list(String query, int pageNum, int pageSize, PageDto[] page) {
        FriendReplyConfigListReq req = new FriendReplyConfigListReq();
        req.setQuery(query);
        if (pageNum > 0) {
            req.setPageDto(new PageDto());
            req.getPageDto().setPageNum(pageNum);
            req.getPageDto().setPageSize(pageSize);
        }
        List<FriendReplyConfigResp> rows = service.list(req);
        page[0] = req.getPageDto();
        return rows;
    }

    @Test
    void listShowsEachManagedAccountWithItsSettingsNewestChangeFirst() {
        // a gets a reply switched on. b gets a remark and an accept switch of 0, and its accept
        // update_time is moved a minute ahead so b counts as the newest change and comes first.
        replyService.enable(enable(null, data.a, 1));
        remarkService.mod(remark(data.b, "${nickname}-vip"));
        acceptService.enable(enable(null, data.b, 0));
        data.jdbc.update("UPDATE logic_auto_accept_friend SET update_time = NOW() + INTERVAL 1 MINUTE WHERE wework_id = ?", data.b);
        // MAX(id) picks the plan just inserted, putting a in plan 'pool', which then shows as a's
        // reply plan name.
        data.jdbc.update("INSERT INTO marketing_plan (biz_id, name) VALUES (?, 'pool')", data.signIn.bizId);
        data.jdbc.update("INSERT INTO marketing_plan_group_wework_id (plan_id, wework_id) SELECT MAX(id), ? FROM marketing_plan", data.a);

        PageDto[] page = new PageDto[1];
        List<FriendReplyConfigResp> rows = list(null, 0, 0, page);
        assertThat(rows).extracting(FriendReplyConfigResp::getWeworkId).containsExactly(data.b, data.a);
        assertThat(page[0].getCount()).isEqualTo(2);
        FriendReplyConfigResp b = rows.get(0);
        FriendReplyConfigResp a = rows.get(1);
        // a is online and b is not. a has no accept row yet shows accept enabled 1, while b, with
        // no reply, shows a reply switch of null.
        assertThat(a.getIsOnline()).isEqualTo(1);
        assertThat(b.getIsOnline()).isEqualTo(0);
        assertThat(a.getNickname()).isEqualTo("nick-" + data.a);
        assertThat(a.getAutoReply().getIsEnabled()).isEqualTo(1);
        assertThat(a.getAutoReply().getPlanName()).isEqualTo("pool");
        assertThat(a.getAutoReply().getMessageList()).isEmpty();
        assertThat(b.getAutoReply().getIsEnabled()).isNull();
        assertThat(a.getAutoAccept().getIsEnabled()).isEqualTo(1);
        assertThat(b.getAutoAccept().getIsEnabled()).isEqualTo(0);
        assertThat(b.getAutoRemark().getFormat()).isEqualTo("${nickname}-vip");
        assertThat(b.getAutoRemark().getIsEnabled()).isEqualTo(0);
        assertThat(b.getUpdater().getUsername()).isEqualTo(data.signIn.loginName);

        // The query matches on nickname. Page 2 of size 1 holds a. Page 3 is past the two rows, so
        // it is empty with curPageCount 0.
        assertThat(list("nick-" + data.a, 0, 0, page)).extracting(FriendReplyConfigResp::getWeworkId).containsExactly(data.a);
        assertThat(list(null, 2, 1, page)).extracting(FriendReplyConfigResp::getWeworkId).containsExactly(data.a);
        assertThat(page[0].getCurPageCount()).isEqualTo(1);
        assertThat(list(null, 3, 1, page)).isEmpty();
        assertThat(page[0].getCurPageCount()).isZero();
    }

    @Test
    void accountsWithoutSettingsComeLastAndAUserManagingNoneSeesNothing() {
        // Only b has a setting. a still comes after it, with a null updater and a null remark
        // format.
        remarkService.mod(remark(data.b, "x"));
        PageDto[] page = new PageDto[1];
        List<FriendReplyConfigResp> rows = list(null, 0, 0, page);
        assertThat(rows).extracting(FriendReplyConfigResp::getWeworkId).containsExactly(data.b, data.a);
        assertThat(rows.get(1).getUpdater()).isNull();
        assertThat(rows.get(1).getAutoRemark().getFormat()).isNull();

        // A new user who manages no accounts gets an empty list and count 0.
        data.signIn.newUser();
        assertThat(list(null, 0, 0, page)).isEmpty();
        assertThat(page[0].getCount()).isZero();
    }

    private static CheckAutoReplyDto check(int type, Set<String> weworkIds, Set<String> chatRoomIds) {
        CheckAutoReplyDto dto = new CheckAutoReplyDto();
        dto.setType(type);
        dto.setWeworkIds(weworkIds);
        dto.setChatRoomIds(chatRoomIds);
        return dto;
    }

    @Test
    void checkRefusesAccountsOrRoomsThatAlreadyHaveTheSetting() {
        replyService.enable(enable(null, data.a, 0));
        remarkService.mod(remark(data.b, "x"));
        joinGroupReplyService.add(joinGroup(null, data.a, data.r1));

        // Types as exercised here: 3 finds a's reply but not b, 2 finds b's remark, 1 finds
        // neither account, and 4 checks rooms, finding r1 from the join-group reply. The refusal
        // names the clashing account or room and none of the others.
        assertThatThrownBy(() -> service.check(check(3, Set.of(data.a, data.b), null)))
                .isInstanceOf(IllegalArgumentException.class).hasMessageContaining(data.a).hasMessageNotContaining(data.b);
        service.check(check(3, Set.of(data.b), null));
        assertThatThrownBy(() -> service.check(check(2, Set.of(data.a, data.b), null))).hasMessageContaining(data.b);
        service.check(check(2, Set.of(data.a), null));
        service.check(check(1, Set.of(data.a, data.b), null));
        assertThatThrownBy(() -> service.check(check(4, null, Set.of(data.r1, "free")))).hasMessageContaining(data.r1);
        service.check(check(4, null, Set.of("free")));
        // An empty account set is refused as no account chosen, and a request without a type as an
        // empty type.
        assertThatThrownBy(() -> service.check(check(3, Set.of(), null))).hasMessage("没有选择微信");
        assertThatThrownBy(() -> service.check(new CheckAutoReplyDto())).hasMessage("类型为空");
    }
}
