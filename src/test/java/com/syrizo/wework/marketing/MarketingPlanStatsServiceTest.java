/*
 * Tests MarketingPlanStatsService on plans built by MarketingData. Friend rows of a plan are
 * listed with status filtering and exported, and a request that was not passed is accepted through
 * the link server. Room rows and their members are listed and exported. md.friend and md.member
 * insert the statistic rows; each test then reads them back through the service.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.marketing.dto.FriendListRequestDto;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.marketing.dto.request.ChatRoomMemRequestDto;
import com.syrizo.wework.marketing.dto.request.JoinChatRoomRequestDto;
import com.syrizo.wework.marketing.service.MarketingPlanStatsService;
import com.syrizo.wework.wework.WeworkData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * A plan's statistics: its friends (list, filter, export, accepting a request that was not
 * passed) and its rooms with their members (lists and exports).
 */
@SpringBootTest
class MarketingPlanStatsServiceTest {

    @Autowired
    private MarketingData md;

    @Autowired
    private MarketingPlanStatsService service;

    private WeworkData data;

    @BeforeEach
    void create() {
        data = md.newUser();
    }

    @AfterEach
    void done() {
        md.done();
    }

    /**
     * Builds a friend query for one plan; a null status means no filter, and a PageDto is always
     * set.
     */
    private FriendListRequestDto friends(Long planId, Integer status) {
        FriendListRequestDto req = new FriendListRequestDto();
        req.setId(planId);
        req.setStatus(status);
        req.setPageDto(new PageDto());
        return req;
    }

    @Test
    void friendsOfThePlanListedFilteredAndExported() {
        Long id = md.add(md.memberPlan(data.a));
        // A stored status of 2 is a passed request. It is listed as status 1 and exported as
        // passed.
        md.friend(id, data.a, data.m1, 2, null);
        String request = "req" + data.a;
        // A stored status of 1 is a request not passed. Its request id ties it to the accept-log
        // row inserted next.
        md.friend(id, data.a, data.m2, 1, request);
        // The log row supplies the nickname and error message shown for m2.
        md.jdbc.update("INSERT INTO logic_auto_accept_friend_log (wework_id, contact_id, nickname, receive_request_id, error_msg)"
                + " VALUES (?, ?, 'm2 from log', ?, 'too many')", data.a, data.m2, request);

        // m2, the newer row, comes first. Its status is 0, with the log's nickname and error. Both
        // accounts are reported online.
        assertThat(service.queryAddFriendList(friends(id, null))).extracting("contact.nickname", "status", "errorMsg",
                "wework.online", "userRes.name").containsExactly(
                tuple("m2 from log", 0, "too many", true, data.signIn.loginName),
                tuple("cr-" + data.m1, 1, null, true, data.signIn.loginName));
        assertThat(service.queryAddFriendList(friends(id, 1))).extracting("contact.weworkId").containsExactly(data.m1);
        // The export shows the user as the nickname followed by the login name in brackets.
        assertThat(service.exportAddFriendList(friends(id, null))).extracting("contactName", "status", "userName").containsExactly(
                tuple("m2 from log", "未通过", "nick " + data.signIn.loginName + "(" + data.signIn.loginName + ")"),
                tuple("cr-" + data.m1, "已通过", "nick " + data.signIn.loginName + "(" + data.signIn.loginName + ")"));
        // An unknown plan gives an empty list, not an error.
        assertThat(service.queryAddFriendList(friends(-1L, null))).isEmpty();
    }

    @Test
    void aRequestNotPassedIsAcceptedThroughTheLinkServer() {
        Long id = md.add(md.memberPlan(data.a, data.b));
        long notPassed = md.friend(id, data.a, data.m2, 1, null);
        // Accepting a pending request on an online account returns code 0 and logs command 3 for
        // that account in link_op_log under the response's request id.
        BaseResponse response = service.acceptAddFriend(notPassed);
        assertThat(response.getCode()).isZero();
        assertThat(md.jdbc.queryForMap("SELECT cmd, wework_id FROM link_op_log WHERE request_id = ?", response.getRequestId()))
                .containsEntry("cmd", 3).containsEntry("wework_id", data.a);
        // the link server refuses an account that is not online
        assertThat(service.acceptAddFriend(md.friend(id, data.b, data.m1, 1, null)).getCode()).isNotZero();

        long passed = md.friend(id, data.a, data.m1, 2, null);
        // A request already passed and an unknown id both fail with BusinessException before
        // reaching the link server.
        assertThatThrownBy(() -> service.acceptAddFriend(passed)).isInstanceOf(BusinessException.class);
        assertThatThrownBy(() -> service.acceptAddFriend(-1L)).isInstanceOf(BusinessException.class);
    }

    @Test
    void roomsAndTheirMembersListedAndExported() {
        Long id = md.add(md.roomPlan(false, data.r1));
        md.member(id, data.r1, data.m1, 0);
        // m1 is in the room and m2, added with 1, has left, so the room counts 2 joins and 1 quit.
        md.member(id, data.r1, data.m2, 1);

        JoinChatRoomRequestDto rooms = new JoinChatRoomRequestDto();
        rooms.setId(id);
        rooms.setPageDto(new PageDto());
        // Each room row carries its nickname, the name of the plan group it belongs to, and the
        // join and quit totals.
        assertThat(service.queryJoinChatRoomList(rooms)).extracting("chatRoomId", "nickname", "planGroupName", "joinNum", "quitNum")
                .containsExactly(tuple(data.r1, "room-" + data.r1, "g1", 2, 1));
        assertThat(rooms.getPageDto().getCount()).isEqualTo(1);
        assertThat(service.joinChatRoomExport(rooms)).hasSize(1);

        ChatRoomMemRequestDto members = new ChatRoomMemRequestDto();
        members.setId(id);
        members.setChatRoomId(data.r1);
        // the group remark wins over the nickname
        assertThat(service.queryJoinChatRoomMemList(members)).extracting("nickname", "status", "statusDesc", "joinChatRoomTypeDesc",
                "quitChatRoomTypeDesc").containsExactly(tuple("nick-" + data.m2, 2, "已退群", "扫描群二维码入群", "被移出群"),
                tuple("remark-m1", 1, "在群中", "扫描群二维码入群", null));
        // The export shows m2 as having quit and m1 with a joined description that differs from
        // the list's in-group text.
        assertThat(service.joinChatRoomMemExport(members)).extracting("statusDesc").containsExactly("已退群", "已入群");
        // With status 2, the quit export keeps only m2.
        members.setStatus(2);
        assertThat(service.quitChatRoomMemExport(members)).extracting("nickname", "quitChatRoomTypeDesc")
                .containsExactly(tuple("nick-" + data.m2, "被移出群"));
        members.setChatRoomId(null);
        // A member query without a room id fails argument checks.
        assertThatThrownBy(() -> service.queryJoinChatRoomMemList(members)).isInstanceOf(IllegalArgumentException.class);
    }
}
