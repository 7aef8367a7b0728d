/*
 * Tests the join-group reply configurations in JoinGroupReplyService: add and mod with chat rooms
 * per account, list, detail, enable, delete, and validation. Before each test WeworkData.create
 * runs and three wework_chat_room rows are inserted, and SignIn is reset after each test. Requests
 * come from ReplyTestSupport.joinGroup and enable. In these cases a room stays with at most one
 * reply: a reply that takes rooms moves them from the old reply, and a reply left with no rooms is
 * gone.
 */
package com.syrizo.wework.reply;

import static com.syrizo.wework.reply.ReplyTestSupport.enable;
import static com.syrizo.wework.reply.ReplyTestSupport.joinGroup;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.tuple;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;
import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyAddOrModReq;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyListReq;
import com.syrizo.wework.reply.dto.resp.ChooseChatRoomInfoDto;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyDetailResp;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyListResp;
import com.syrizo.wework.reply.service.JoinGroupReplyService;
import com.syrizo.wework.reply.service.WeworkAddFriendReplyService;
import com.syrizo.wework.wework.WeworkData;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class JoinGroupReplyServiceTest {

    @Autowired
    private WeworkData data;

    @Autowired
    private JoinGroupReplyService service;

    @Autowired
    private WeworkAddFriendReplyService addFriendReplyService;

    private String r2;
    private String r3;

    @BeforeEach
    void create() {
        data.create();
        r2 = "r2" + data.a;
        r3 = "r3" + data.a;
        // data.r1 gets an empty nickname, r2 is named second, and r3 is marked deleted. The list
        // and check assertions below rely on all three.
        room(data.r1, "", 0);
        room(r2, "second", 0);
        room(r3, "third", 1);
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    private void room(String id, String name, int deleted) {
        data.jdbc.update("INSERT INTO wework_chat_room (chat_room_id, nickname, member_count, biz_id, corp_id, is_deleted)"
                + " VALUES (?, ?, 9, ?, ?, ?)", id, name, data.signIn.bizId, data.signIn.corpId, deleted);
    }

    private static ConfigIdReqDto id(Long id) {
        ConfigIdReqDto req = new ConfigIdReqDto();
        req.setId(id);
        return req;
    }

    /**
     * A null nickname lists every reply. "second" returns only the reply holding r2, the room with
     * that nickname.
     */
    private List<JoinGroupReplyListResp> list(String nickname) {
        JoinGroupReplyListReq req = new JoinGroupReplyListReq();
        req.setNickname(nickname);
        req.setPageDto(new PageDto());
        return service.list(req);
    }

    /**
     * Collects the chat-room ids chosen for one wework id across the per-account entries.
     */
    private static Set<String> rooms(List<ChooseChatRoomInfoDto> dtos, String weworkId) {
        return dtos.stream().filter(d -> d.getWeworkId().equals(weworkId)).flatMap(d -> d.getChatRoomInfo().stream())
                .map(ChatRoomBasicInfo::getChatRoomId).collect(Collectors.toSet());
    }

    @Test
    void addTakesRoomsFromOtherRepliesAndListShowsEachWithItsRooms() {
        Long first = service.add(joinGroup(null, data.a, data.r1 + "," + r2));
        Long second = service.add(joinGroup(null, data.b, r2));
        // Adding second for data.b with r2 took r2 away from first, which leaves first with
        // data.r1 only.
        assertThat(rooms(service.querySelectChatRoom(id(first)), data.a)).containsOnly(data.r1);
        // third takes data.r1, first's last room, and after that first no longer exists.
        Long third = service.add(joinGroup(null, data.a, data.r1 + "," + r3));
        assertThatThrownBy(() -> service.detail(id(first))).hasMessage("回复配置不存在");

        List<JoinGroupReplyListResp> rows = list(null);
        assertThat(rows).extracting(JoinGroupReplyListResp::getId).containsExactlyInAnyOrder(second, third);
        JoinGroupReplyListResp row = rows.stream().filter(r -> r.getId().equals(third)).findFirst().orElseThrow();
        // Rooms come back in the order given, each with its deleted flag, so the deleted r3 can
        // still be chosen.
        assertThat(row.getChatRoomNameList()).extracting(ChatRoomBasicInfo::getChatRoomId, ChatRoomBasicInfo::getIsDeleted)
                .containsExactly(tuple(data.r1, 0), tuple(r3, 1));
        // data.r1 has an empty name, yet its nickname starts with nick- plus data.a and is at most
        // 20 characters.
        assertThat(row.getChatRoomNameList().get(0).getNickname()).startsWith("nick-" + data.a).hasSizeLessThanOrEqualTo(20);
        // The defaults from joinGroup give one message, welcome, and a minimum interval of 10, as
        // the detail checks below show.
        assertThat(row.getMessageList()).hasSize(1);
        assertThat(row.getUpdater().getUsername()).isEqualTo(data.signIn.loginName);
        assertThat(list("second")).extracting(JoinGroupReplyListResp::getId).containsExactly(second);
        assertThat(list("none")).isEmpty();

        JoinGroupReplyDetailResp detail = service.queryChatRoomJoinGroupReply(r2);
        assertThat(detail.getId()).isEqualTo(second);
        assertThat(detail.getTimeIntervalMin()).isEqualTo(10);
        assertThat(detail.getMessageList().get(0).getMessage()).isEqualTo("welcome");
        assertThatThrownBy(() -> service.queryChatRoomJoinGroupReply("free")).hasMessage("没有配置入群回复");
        // check fails naming r3, a room already held by a reply, and passes for a list of
        // unconfigured rooms only.
        assertThatThrownBy(() -> service.check(List.of("free", r3))).hasMessageContaining(r3);
        service.check(List.of("free"));
    }

    @Test
    void modMovesAddsAndDropsRoomsAndDetailGroupsThemByAccount() {
        Long id = service.add(joinGroup(null, data.a, data.r1 + "," + r2));
        // The mod keeps data.r1 for data.a, moves r2 to data.b and adds r3 there, so three rooms
        // are selected.
        JoinGroupReplyAddOrModReq mod = joinGroup(id, data.a, data.r1, data.b, r3 + "," + r2);
        // 200 and 7200 are accepted here, while 201 and 7201 are refused in
        // boundsAndRepliesOfAnotherKindAreRefused.
        mod.setMemberInterval(200);
        mod.setTimeIntervalMax(7200);
        service.mod(mod);

        JoinGroupReplyDetailResp detail = service.detail(id(id));
        assertThat(detail.getSelectChatRoomNum()).isEqualTo(3);
        assertThat(detail.getMemberInterval()).isEqualTo(200);
        assertThat(detail.getTimeIntervalMax()).isEqualTo(7200);
        assertThat(rooms(detail.getChatRoomList(), data.a)).containsOnly(data.r1);
        assertThat(rooms(detail.getChatRoomList(), data.b)).containsOnly(r2, r3);
        ChooseChatRoomInfoDto a = detail.getChatRoomList().stream().filter(d -> d.getWeworkId().equals(data.a)).findFirst().orElseThrow();
        // data.a reports online as 1 and data.b as 0.
        assertThat(a.getIsOnLine()).isEqualTo(1);
        assertThat(a.getNickname()).isEqualTo("nick-" + data.a);
        assertThat(a.getChatRoomInfo().get(0).getMemberCount()).isEqualTo(9);
        assertThat(detail.getChatRoomList()).filteredOn(d -> d.getWeworkId().equals(data.b))
                .extracting(ChooseChatRoomInfoDto::getIsOnLine).containsExactly(0);
        // The link table holds one row per chosen room, three after the mod.
        assertThat(data.jdbc.queryForObject("SELECT COUNT(*) FROM logic_reply_chat_room_id WHERE reply_id = ?", Integer.class, id))
                .isEqualTo(3);

        // enable with 0 disables the reply. After del, the reply is gone from the list and from
        // room choice, and enabling it throws the not-found message.
        service.enable(enable(id, null, 0));
        assertThat(service.detail(id(id)).getIsEnabled()).isEqualTo(0);
        service.del(id(id));
        assertThat(list(null)).isEmpty();
        assertThat(service.querySelectChatRoom(id(id))).isEmpty();
        assertThatThrownBy(() -> service.enable(enable(id, null, 1))).hasMessage("回复配置不存在");
    }

    /**
     * Builds a valid add request, applies one change to it, and expects add to throw exactly the
     * given message.
     */
    private void refused(Consumer<JoinGroupReplyAddOrModReq> change, String message) {
        JoinGroupReplyAddOrModReq req = joinGroup(null, data.a, data.r1);
        change.accept(req);
        assertThatThrownBy(() -> service.add(req)).hasMessage(message);
    }

    @Test
    void boundsAndRepliesOfAnotherKindAreRefused() {
        // Each value just past a limit is refused: 9 and 7201 for the time intervals, 0 and 201
        // for the member interval. An empty message list or an account with no rooms is refused
        // too.
        refused(r -> r.setTimeIntervalMin(9), "入群回复时间间隔最小值为10秒");
        refused(r -> r.setTimeIntervalMax(7201), "入群回复时间间隔最大值为7200秒");
        refused(r -> r.setMemberInterval(0), "入群回复人数间隔最小值为1");
        refused(r -> r.setMemberInterval(201), "入群回复人数间隔最大值为200");
        refused(r -> r.setMessageList(List.of()), "没有设置回复内容");
        refused(r -> r.getChatRoomList().get(0).setChatRoomIds(Set.of()), "部分成员选择的群为空");
        // None of the refused adds leaves a reply behind.
        assertThat(list(null)).isEmpty();

        // Enabling the add-friend reply for data.a creates a reply of another kind. detail rejects
        // that reply's id, read from logic_reply_wework_id, with a type-mismatch message.
        addFriendReplyService.enable(enable(null, data.a, 1));
        Long addFriendId = data.jdbc.queryForObject("SELECT reply_id FROM logic_reply_wework_id WHERE wework_id = ?", Long.class, data.a);
        assertThatThrownBy(() -> service.detail(id(addFriendId))).hasMessage("回复类型不匹配");
        // mod with a null id is refused with the empty-id message.
        assertThatThrownBy(() -> service.mod(joinGroup(null, data.a, data.r1))).hasMessage("配置id不能为空");
    }
}
