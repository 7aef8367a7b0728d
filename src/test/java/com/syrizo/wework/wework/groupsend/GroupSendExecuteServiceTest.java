/*
 * Drives group-send tasks end to end: creating them through GroupSendData, pushing due details
 * with executeSendTaskWithTime, feeding link-server results to GroupSendStatusService and checking
 * how details, subtasks and the task roll up. The tests read state back as strings: details as
 * "sender>receiver:status" and statuses as "contentType:status" per subtask, then "|" and the task
 * status. The tests also cover QR-code plan tasks, people-count triggers, cancelled sends and
 * resends. Each test makes its own user; GroupSendData.awaitSent must follow each run of
 * executeSendTaskWithTime, since the sends finish in the background.
 */
package com.syrizo.wework.wework.groupsend;

import static com.syrizo.wework.wework.groupsend.GroupSendData.contacts;
import static com.syrizo.wework.wework.groupsend.GroupSendData.rooms;
import static com.syrizo.wework.wework.groupsend.GroupSendData.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.Sets;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.wework.WeworkData;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.dto.response.groupsend.SendRetryReqDto;
import com.syrizo.wework.wework.enums.MessageSendRetryType;
import com.syrizo.wework.wework.groupsend.GroupSendExecuteService;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;
import com.syrizo.wework.wework.groupsend.GroupSendTriggerService;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Sending: due details pushed through the link stand-in, the link server's results and their
 * roll-up, QR-code condition and people-count sends, resends.
 */
@SpringBootTest
class GroupSendExecuteServiceTest {

    /**
     * The remark a detail gets when the link server answers with code 513.
     */
    private static final String FREQUENT = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";

    @Autowired
    private GroupSendData gs;

    @Autowired
    private GroupSendExecuteService executeService;

    @Autowired
    private GroupSendStatusService statusService;

    @Autowired
    private GroupSendTriggerService triggerService;

    private WeworkData data;

    private String m3;

    private String a;

    @BeforeEach
    void create() {
        data = gs.newUser();
        m3 = gs.m3;
        // Prefix for detail strings sent by a, so "a>m1:1" reads as a + m1 + ":1".
        a = data.a + ">";
    }

    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }


    /**
     * The plan takes the business id as its id, giving one plan per test; type 2 is the plan type
     * the QR-code tests use.
     */
    private long plan(int type) {
        long planId = data.signIn.bizId;
        gs.jdbc.update("INSERT INTO marketing_plan (id, biz_id, corp_id, name, type) VALUES (?, ?, ?, 'plan', ?)",
                planId, data.signIn.bizId, data.signIn.corpId, type);
        return planId;
    }

    private void planRoom(long planId, long groupId, String roomId) {
        gs.jdbc.update("INSERT INTO market_chat_room (plan_id, plan_group_id, chat_room_id, biz_id, corp_id) VALUES (?, ?, ?, ?, ?)",
                planId, groupId, roomId, data.signIn.bizId, data.signIn.corpId);
    }

    /**
     * fkType 2 ties the task to the plan through fkTaskId; the condition is the JSON that picks
     * the plan's rooms.
     */
    private AddOrModReq qrCode(long planId, String condition) {
        AddOrModReq req = GroupSendData.req(text("welcome"));
        req.setFkType(2);
        req.setFkTaskId(planId);
        req.setCondition(condition);
        return req;
    }

    @Test
    void dueDetailsGoToTheLinkServerAndItsResultsRollUp() {
        AddOrModReq req = GroupSendData.req(text("hi"), text("bye"));
        req.setGroupsendContact(Sets.newHashSet(contacts(data.a, null, data.m1)));
        req.setGroupsendChatRoom(Sets.newHashSet(rooms(data.a, false, data.r1)));
        long taskId = gs.sent(req);
        // After sending, both details are at status 1, waiting for the link server.
        assertThat(gs.targets(taskId)).containsExactly(a + data.m1 + ":1", a + data.r1 + ":1");
        Map<String, Object> contact = gs.detail(taskId, data.m1);
        Map<String, Object> room = gs.detail(taskId, data.r1);
        // one queued command per message, keyed by task and detail
        assertThat(gs.linkOps(taskId)).containsExactlyInAnyOrder(a + contact.get("id") + ":0", a + contact.get("id") + ":0",
                a + room.get("id") + ":0", a + room.get("id") + ":0");
        // The last command queued for the contact detail carries the detail's request_id, which is
        // how respond() finds the detail again.
        assertThat(gs.jdbc.queryForObject("SELECT MAX(request_id) FROM link_op_log WHERE id = (SELECT MAX(id) FROM link_op_log"
                + " WHERE fk_id = ? AND type = 1 AND fk_str = ?)", String.class, taskId, contact.get("id").toString()))
                .isEqualTo(contact.get("request_id"));
        // Contact subtask (type 0) and room subtask (type 1) are both at 1, and so is the task.
        assertThat(gs.statuses(taskId)).isEqualTo("0:1,1:1|1");

        gs.respond(taskId, data.m1, 0, "ok");
        // A code 0 result finishes the detail (status 2, completion time set) and its subtask; the
        // task reaches 2 only once the room subtask also ends.
        assertThat(gs.detail(taskId, data.m1).get("send_complete_time")).isNotNull();
        assertThat(gs.statuses(taskId)).isEqualTo("0:2,1:1|1");
        gs.respond(taskId, data.r1, 0, "ok");
        assertThat(gs.targets(taskId)).containsExactly(a + data.m1 + ":2", a + data.r1 + ":2");
        assertThat(gs.statuses(taskId)).isEqualTo("0:2,1:2|2");
    }

    @Test
    void offlineSenderZombieFanDeadlineDailyCapAndLeftRoomFail() {
        // m2 becomes a zombie contact of a, m4 a contact of the offline b, and the daily cap for
        // each sender is set to 1 contact.
        String m4 = "m4" + data.a;
        data.contact(data.a, data.m2, 1);
        data.contact(data.b, m4, 0);
        gs.setting("everydayGroupSendWeworkNumUpperLimit", "1");
        AddOrModReq req = gs.toContacts(data.m1, data.m2, m3);
        req.getGroupsendContact().add(contacts(data.b, null, m4));
        req.setGroupsendChatRoom(Sets.newHashSet(rooms(data.a, false, data.r1)));
        long taskId = gs.create(req);
        AddOrModReq late = gs.toContacts(data.m1);
        // A deadline one minute in the past makes the second task's only detail expire before it
        // is sent.
        late.setDeadlineTime(DateUtils.addMinutes(new Date(), -1));
        long lateId = gs.create(late);
        // a left the room after the task was made
        gs.jdbc.update("UPDATE wework_chat_room_relation SET is_deleted = 1 WHERE chat_room_id = ? AND member_id = ?", data.r1, data.a);
        executeService.executeSendTaskWithTime();
        gs.awaitSent(taskId);

        // Each of these details is cancelled (status 3) before sending, each with its own remark:
        // offline sender, zombie fan, passed deadline, sender no longer in the room.
        assertThat(gs.detail(taskId, m4)).containsEntry("status", 3).containsEntry("remark", "企微不在线");
        assertThat(gs.detail(taskId, data.m2)).containsEntry("status", 3).containsEntry("remark", "联系人是僵尸粉，取消发送");
        assertThat(gs.detail(lateId, data.m1)).containsEntry("status", 3).containsEntry("remark", "超过终止发送时间,停止发送");
        assertThat(gs.detail(taskId, data.r1)).containsEntry("status", 3).containsEntry("remark", "不在群内");
        // a may send to one contact a day: one of m1, m3 goes, the other is over the cap
        Map<String, Object> first = gs.detail(taskId, data.m1);
        Map<String, Object> second = gs.detail(taskId, m3);
        Map<String, Object> over = first.get("status").equals(3) ? first : second;
        assertThat(Sets.newHashSet(first.get("status"), second.get("status"))).containsExactlyInAnyOrder(1, 3);
        assertThat(over.get("remark")).isEqualTo("超出每天群发消息限额");
        // Of all these details only the one under the cap reached the link server.
        assertThat(gs.linkOps(taskId)).hasSize(1);
        // The late task's only subtask failed, and the task counts as done (2).
        assertThat(gs.statuses(lateId)).isEqualTo("0:3|2");
    }

    @Test
    void linkResultCodesSetTheDetailAndTheRollUp() {
        String m4 = "m4" + data.a;
        data.contact(data.a, m4, 0);
        long taskId = gs.sent(gs.toContacts(data.m1, m3, m4));
        // Code 513 fails the detail with the fixed FREQUENT remark, 511 puts it back to waiting
        // (0) with the server's message, and 102 fails it with the message after a fixed prefix.
        gs.respond(taskId, data.m1, 513, "busy");
        gs.respond(taskId, m3, 511, "try later");
        gs.respond(taskId, m4, 102, "boom");
        // A result without a request id matches no detail and changes nothing.
        OpBaseResponse noRequest = new OpBaseResponse();
        noRequest.setCode(0);
        statusService.handleWeworkOpResponse(noRequest);
        assertThat(gs.detail(taskId, data.m1)).containsEntry("status", 3).containsEntry("remark", FREQUENT);
        assertThat(gs.detail(taskId, m3)).containsEntry("status", 0).containsEntry("remark", "try later");
        assertThat(gs.detail(taskId, m4)).containsEntry("status", 3).containsEntry("remark", "移动端处理异常:boom");
        // started (some failed), one waiting: still sending
        assertThat(gs.statuses(taskId)).isEqualTo("0:1|1");

        gs.respond(taskId, m3, 0, "ok");
        // all ended, some failed: the subtask failed, the task is done
        assertThat(gs.statuses(taskId)).isEqualTo("0:3|2");
    }

    @Test
    void qrCodeTasksSendToTheMatchedRoomsFromAnOnlineRobot() {
        // r2 is a second room owned and reported by a; r1 goes into plan group g1 and r2 into
        // group g1 + 1.
        long planId = plan(2);
        long g1 = data.signIn.bizId;
        String r2 = "r2" + data.a;
        data.room(data.a, r2, "room two", data.a, 3);
        data.member(r2, data.a, 2, null);
        planRoom(planId, g1, data.r1);
        planRoom(planId, g1 + 1, r2);
        // now: every room of the plan; in r1 only the owner a is online (admin b is not)
        AddOrModReq now = qrCode(planId, "{\"type\":2}");
        long nowId = gs.create(now);
        // With no send time, details are created at once, one per plan room, sent by a, the online
        // owner.
        assertThat(gs.targets(nowId)).containsExactly(a + data.r1 + ":0", a + r2 + ":0");

        // timed, group g1 only: nothing until the send time
        AddOrModReq timed = qrCode(planId, "{\"type\":2,\"selectedGroup\":[" + g1 + "]}");
        timed.setSendType(1);
        timed.setSendTime(DateUtils.addMinutes(new Date(), 1));
        long timedId = gs.create(timed);
        // A timed task creates no details until its send time; back-dating the subtask's send_time
        // makes it due.
        assertThat(gs.targets(timedId)).isEmpty();
        gs.jdbc.update("UPDATE message_group_send_subtask SET send_time = NOW() - INTERVAL 1 MINUTE WHERE task_id = ?", timedId);
        gs.online(data.b);
        executeService.executeSendTaskWithChatRoomCondition();
        // both online now: the admin b before the owner a
        assertThat(gs.targets(timedId)).containsExactly(data.b + ">" + data.r1 + ":0");
        // A second run finds the room already handled and adds no detail.
        executeService.executeSendTaskWithChatRoomCondition();
        assertThat(gs.targets(timedId)).hasSize(1);

        executeService.executeSendTaskWithTime();
        gs.awaitSent(timedId);
        assertThat(gs.linkOps(timedId)).containsExactly(data.b + ">" + gs.detail(timedId, data.r1).get("id") + ":0");
        gs.respond(timedId, data.r1, 0, "ok");
        // The room subtask (type 1) is done and so is the task.
        assertThat(gs.statuses(timedId)).isEqualTo("1:2|2");
    }

    @Test
    void resendATaskOrADetail() {
        long taskId = gs.sent(gs.toContacts(data.m1, m3));
        SendRetryReqDto retry = new SendRetryReqDto();
        retry.setId((Long) gs.detail(taskId, data.m1).get("id"));
        retry.setType(MessageSendRetryType.DETAIL.getValue());
        // While a detail is still at status 1, resending it is refused, and resending the task is
        // refused because nothing has ended to resend.
        assertThatThrownBy(() -> executeService.sendRetryMessage(retry)).hasMessage("消息正在发送中");
        retry.setType(MessageSendRetryType.TASK.getValue());
        retry.setId(taskId);
        assertThatThrownBy(() -> executeService.sendRetryMessage(retry)).hasMessage("没有需要重发的消息");
        // Code 400 fails both details, which ends the subtask as failed and the task as done.
        gs.respond(taskId, data.m1, 400, "offline");
        gs.respond(taskId, m3, 400, "offline");
        assertThat(gs.statuses(taskId)).isEqualTo("0:3|2");

        retry.setType(MessageSendRetryType.DETAIL.getValue());
        retry.setId((Long) gs.detail(taskId, data.m1).get("id"));
        executeService.sendRetryMessage(retry);
        // A detail resend puts that detail back to waiting, clears its request_id and remark, and
        // returns subtask and task to 1.
        assertThat(gs.detail(taskId, data.m1)).containsEntry("status", 0).containsEntry("request_id", null).containsEntry("remark", null);
        assertThat(gs.statuses(taskId)).isEqualTo("0:1|1");

        retry.setType(MessageSendRetryType.TASK.getValue());
        retry.setId(taskId);
        // A task resend puts every detail back to waiting and the subtask and task to 0.
        executeService.sendRetryMessage(retry);
        assertThat(gs.targets(taskId)).containsExactly(a + data.m1 + ":0", a + m3 + ":0");
        assertThat(gs.statuses(taskId)).isEqualTo("0:0|0");
        executeService.executeSendTaskWithTime();
        gs.awaitSent(taskId);
        // Two commands from the first send and two from the resend.
        assertThat(gs.linkOps(taskId)).hasSize(4);
    }

    @Test
    void peopleCountReleasesWaitingDetailsAndQrCodeRooms() {
        // The room row gives r1 4 members, one short of the target of 5.
        gs.chatRoom(data.r1, data.a, 4);
        AddOrModReq own = GroupSendData.req(text("five"));
        own.setSendType(1);
        own.setPeopleCountReach(5);
        own.setGroupsendChatRoom(Sets.newHashSet(rooms(data.a, false, data.r1)));
        long ownId = gs.create(own);
        // Details that wait for a head count are stored with status -1; the QR-code task creates
        // none until a room reaches the count.
        assertThat(gs.targets(ownId)).containsExactly(a + data.r1 + ":-1");
        long planId = plan(2);
        planRoom(planId, 1, data.r1);
        AddOrModReq qr = qrCode(planId, "{\"type\":2}");
        qr.setSendType(1);
        qr.setPeopleCountReach(5);
        long qrId = gs.create(qr);
        assertThat(gs.targets(qrId)).isEmpty();

        // A count of 4 is below 5, so nothing moves; b is made online before the count reaches 5.
        triggerService.triggerByPeopleCount(data.r1, 4);
        assertThat(gs.targets(ownId)).containsExactly(a + data.r1 + ":-1");
        assertThat(gs.targets(qrId)).isEmpty();
        gs.online(data.b);
        triggerService.triggerByPeopleCount(data.r1, 5);
        assertThat(gs.targets(ownId)).containsExactly(a + data.r1 + ":0");
        // a new detail, sent by an online robot other than the owner a
        assertThat(gs.targets(qrId)).containsExactly(data.b + ">" + data.r1 + ":0");

        executeService.executeSendTaskWithTime();
        gs.awaitSent(ownId);
        gs.awaitSent(qrId);
        assertThat(gs.linkOps(ownId)).hasSize(1);
        assertThat(gs.linkOps(qrId)).containsExactly(data.b + ">" + gs.detail(qrId, data.r1).get("id") + ":0");
    }

    @Test
    void aRoomInTwoGroupsOfThePlanGetsOneDetail() {
        // r1 is in groups 1 and 2 of the same plan, yet reaching the count yields a single detail.
        gs.chatRoom(data.r1, data.a, 4);
        long planId = plan(2);
        planRoom(planId, 1, data.r1);
        planRoom(planId, 2, data.r1);
        AddOrModReq qr = qrCode(planId, "{\"type\":2}");
        qr.setSendType(1);
        qr.setPeopleCountReach(5);
        long qrId = gs.create(qr);
        gs.online(data.b);
        triggerService.triggerByPeopleCount(data.r1, 5);
        assertThat(gs.targets(qrId)).containsExactly(data.b + ">" + data.r1 + ":0");
    }
}
