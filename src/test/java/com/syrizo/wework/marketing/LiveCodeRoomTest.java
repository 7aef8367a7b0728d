/*
 * Drives the jobs that keep a group supplied with rooms, end to end through the database. A job's
 * start sends a create-and-rename request to the link server and logs it. The callback service
 * then applies the link server's reply or, on timeout, its finished answer, while rooms are
 * retired, promoted or dropped by status. Each test works on a fresh chat-room plan that only
 * creates rooms. It reads group g's create log and room rows back through SQL and uses result to
 * fake the link server's reply to a logged request.
 */
package com.syrizo.wework.marketing;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;
import static org.awaitility.Awaitility.await;

import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.MarketingGroupDto;
import com.syrizo.wework.marketing.dto.resp.MarketChatRoomQrcodeResp;
import com.syrizo.wework.marketing.service.GroupLiveCodeService;
import com.syrizo.wework.marketing.service.MarketChatRoomQrCodeService;
import com.syrizo.wework.marketing.service.MarketCreateRoomCallbackService;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.marketing.service.WeworkLiveCodeService;
import com.syrizo.wework.stub.alarm.AlarmStub;
import com.syrizo.wework.wework.WeworkData;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Live-code rooms: the jobs create rooms through the link server, the link server's result (or its
 * absence) turns them into rooms of the group, and full, dead or QR-less rooms are retired for the
 * next one. Group g of a chat-room plan makes rooms "P{n}群" owned by a, 4 members at most, a new one
 * at 2.
 */
@SpringBootTest
class LiveCodeRoomTest {

    @Autowired
    private MarketingData md;

    @Autowired
    private GroupLiveCodeService groupLiveCode;

    @Autowired
    private WeworkLiveCodeService weworkLiveCode;

    @Autowired
    private MarketCreateRoomCallbackService callback;

    @Autowired
    private MarketChatRoomQrCodeService qrCodeService;

    @Autowired
    private MarketingWarnService warnService;

    /**
     * Collects alarm messages sent by the services. Tests poll it because alarms may arrive after
     * the call returns.
     */
    @Autowired
    private AlarmStub alarm;

    private WeworkData data;

    private Long planId;

    private Long g;

    @BeforeEach
    void create() {
        data = md.newUser();
        planId = md.add(md.roomPlan(true));
        g = md.groupId(planId);
    }

    @AfterEach
    void done() {
        md.done();
    }

    /**
     * Create-log rows of g in insertion order. lastLog takes the newest and fails on an empty
     * list.
     */
    private List<Map<String, Object>> logs() {
        return md.jdbc.queryForList("SELECT * FROM market_create_room_log WHERE plan_group_id = ? ORDER BY id", g);
    }

    private Map<String, Object> lastLog() {
        List<Map<String, Object>> logs = logs();
        return logs.get(logs.size() - 1);
    }

    private List<Map<String, Object>> rooms() {
        return md.jdbc.queryForList("SELECT chat_room_id, status, type, reason, is_deleted FROM market_chat_room WHERE plan_group_id = ?"
                + " ORDER BY id", g);
    }

    /**
     * A link-server reply to the logged request: code 0 reads as success, and any other code
     * carries a failure message. The body is JSON with room, name and QR code, and null arguments
     * appear there as the text null.
     */
    private static OpBaseResponse result(Object requestId, int code, String roomId, String name, String qrCode) {
        OpBaseResponse response = new OpBaseResponse();
        response.setRequestId((String) requestId);
        response.setCode(code);
        response.setMsg(code == 0 ? "ok" : "phone busy");
        response.setBody("{\"chatRoomId\":\"" + roomId + "\",\"nickname\":\"" + name + "\",\"qrCode\":\"" + qrCode + "\"}");
        return response;
    }

    /** A room of group g made earlier, with this status. */
    private String room(int status, int minutesAgo) {
        // The id combines status, age and a's id, so rooms added in one test with a different
        // status or age stay distinct.
        String roomId = "R" + status + "-" + minutesAgo + data.a;
        // Inserts the room directly as type 2, with the plan's own type and a create time
        // backdated by minutesAgo, as if an earlier run had made it.
        md.jdbc.update("INSERT INTO market_chat_room (plan_id, plan_group_id, plan_type, chat_room_id, wework_id, status, type, biz_id,"
                + " corp_id, create_time) VALUES (?, ?, ?, ?, ?, ?, 2, ?, ?, ?)", planId, g, md.jdbc.queryForObject(
                "SELECT type FROM marketing_plan WHERE id = ?", Integer.class, planId), roomId, data.a, status, data.signIn.bizId,
                data.signIn.corpId, DateUtils.addMinutes(new Date(), -minutesAgo));
        return roomId;
    }

    private void members(String roomId, int count) {
        for (int i = 0; i < count; i++) {
            // Each added member gets an id unique to this room and index.
            data.member(roomId, "x" + i + roomId, 0, null);
        }
    }

    @Test
    void theJobCreatesARoomThroughTheLinkServerAndItsResultMakesItTheRunningRoom() {
        // With no rooms, the job sends one create. Its log waits at status 0 with the name built
        // from prefix, start number and suffix (P1群) for owner a.
        groupLiveCode.start();
        Map<String, Object> log = lastLog();
        assertThat(log).containsEntry("status", 0).containsEntry("nickname", "P1群").containsEntry("wework_id", data.a)
                .containsEntry("rule_left_count", 100).containsEntry("today_create_count", 0);
        // The request is also recorded as a link operation under the same request id, its body
        // carrying the room name.
        assertThat(md.jdbc.queryForMap("SELECT cmd, request_body FROM link_op_log WHERE request_id = ?", log.get("request_id")))
                .containsEntry("cmd", 21).hasEntrySatisfying("request_body", b -> assertThat((String) b).contains("P1群"));
        // one create at a time: while it waits, the job sends no other
        groupLiveCode.start();
        assertThat(logs()).hasSize(1);

        // Success moves the log to status 1 with rename and QR code both done. It also stores the
        // room as running (status 1, type 2), caches its code for the group and copies the group's
        // label l1 onto it.
        callback.onCreateRoomAndRename(result(log.get("request_id"), 0, "new" + g, "P1群", "q1"));
        assertThat(lastLog()).containsEntry("status", 1).containsEntry("nickname_status", 1).containsEntry("qrcode_status", 1);
        assertThat(rooms()).extracting(r -> r.get("chat_room_id"), r -> r.get("status"), r -> r.get("type")).containsExactly(
                tuple("new" + g, 1, 2));
        assertThat(qrCodeService.getCachedQrcode(g)).isEqualTo(new MarketChatRoomQrcodeResp("new" + g, "q1"));
        assertThat(md.jdbc.queryForList("SELECT label_id FROM wework_chat_room_label_relation WHERE chat_room_id = ?", String.class,
                "new" + g)).containsExactly("l1");
        // the same result again changes nothing
        callback.onCreateRoomAndRename(result(log.get("request_id"), 0, "other", "P1群", "q2"));
        assertThat(rooms()).hasSize(1);
    }

    @Test
    void aFullRoomIsRetiredForTheNextReadyOneAndANewRoomIsMadeAtThePercent() {
        // Three earlier rooms: one running at the 4-member limit, one ready with a fresh QR code,
        // and one ready without a code.
        String full = room(1, 5);
        String ready = room(0, 4);
        String noQr = room(0, 3);
        data.room(data.a, full, "full", data.a, 4);
        members(full, 4);
        data.room(data.a, ready, "ready", data.a, 0);
        md.qrcode(data.a, ready, "qr-ready", new Date());

        // One run retires the full room (2), promotes the ready one (1) and caches its code. The
        // QR-less room is marked 3 with the not-reported-or-expired reason. No create is sent,
        // since a room is running.
        groupLiveCode.start();
        assertThat(rooms()).extracting(r -> r.get("chat_room_id"), r -> r.get("status")).containsExactly(
                tuple(full, 2), tuple(ready, 1),
                tuple(noQr, 3));
        assertThat(rooms().get(2).get("reason")).isEqualTo("群二维码未上报或已过期");
        assertThat(qrCodeService.getCachedQrcode(g).getQrCode()).isEqualTo("qr-ready");
        assertThat(logs()).isEmpty();

        // half full: a room is made before it is needed, numbered after the rooms used so far
        members(ready, 2);
        groupLiveCode.start();
        assertThat(lastLog()).containsEntry("status", 0).containsEntry("nickname", "P3群");
    }

    @Test
    void failuresAreWarnedAndPauseCreatingUntilALateSuccess() {
        // A daily create limit of 0 fails the create at once with status 2 and the quota-used-up
        // message, and records a warning for the plan and account.
        md.jdbc.update("INSERT INTO setting (biz_id, param_name, param_value) VALUES (?, 'everydayCreateRoomNumUpperLimit', '0')",
                data.signIn.bizId);
        groupLiveCode.start();
        assertThat(lastLog()).containsEntry("status", 2).containsEntry("error_msg", "当日建群额度用尽");
        assertThat(warnService.getWarn(planId, data.a).getMsg()).isEqualTo("当日建群额度用尽");
        // While that warning stands, the job sends nothing more.
        groupLiveCode.start();
        assertThat(logs()).hasSize(1);

        md.jdbc.update("DELETE FROM setting WHERE biz_id = ?", data.signIn.bizId);
        // Moving a to another business and lifting the warning with cancalWarnMarketPlan gives the
        // account-no-longer-belongs error instead.
        md.jdbc.update("UPDATE wework_account SET biz_id = ? WHERE wework_id = ?", data.signIn.bizId + 1, data.a);
        warnService.cancalWarnMarketPlan(planId, data.a);
        groupLiveCode.start();
        assertThat(lastLog()).containsEntry("status", 2).containsEntry("error_msg", "该账号已不属于当前商户");

        md.jdbc.update("UPDATE wework_account SET biz_id = ? WHERE wework_id = ?", data.signIn.bizId, data.a);
        warnService.cancalWarnMarketPlan(planId, data.a);
        // With both causes undone, a create goes out. A code 500 reply fails it, and the warning
        // carries that code.
        groupLiveCode.start();
        Object requestId = lastLog().get("request_id");
        callback.onCreateRoomAndRename(result(requestId, 500, null, null, null));
        assertThat(lastLog()).containsEntry("status", 2).containsEntry("error_code", 500);
        assertThat(warnService.getWarn(planId, data.a).getCode()).isEqualTo(500);

        // the room was made after all, but not renamed: it is used, the warning lifted, the failed rename alerted
        callback.onCreateRoomAndRename(result(requestId, 0, "late" + g, "x", "q"));
        assertThat(lastLog()).containsEntry("status", 1).containsEntry("nickname_status", 2);
        assertThat(warnService.getWarn(planId, data.a)).isNull();
        assertThat(rooms()).extracting(r -> r.get("chat_room_id")).containsExactly("late" + g);
        // The alarm is polled for up to ten seconds and matched on a's id plus the failed-rename
        // text.
        await().atMost(Duration.ofSeconds(10)).until(() -> alarm.messages().stream()
                .anyMatch(m -> m.get("message").toString().contains("[" + data.a + "]") && m.get("message").toString().contains("未能修改群名")));
    }

    @Test
    void timedOutCreatesReplayTheLinkServersFinishedResultOrFail() {
        groupLiveCode.start();
        Object requestId = lastLog().get("request_id");
        // Backdating the create by six minutes makes onTimeout pick it up. Its link operation is
        // given a finished status and a success reply.
        md.jdbc.update("UPDATE market_create_room_log SET create_time = ? WHERE request_id = ?", DateUtils.addMinutes(new Date(), -6),
                requestId);
        md.jdbc.update("UPDATE link_op_log SET status = 2, response_body = ? WHERE request_id = ?",
                JacksonUtil.obj2Str(result(requestId, 0, "done" + g, "P1群", "q")), requestId);
        // A second waiting log with no link operation behind it stands for a create whose answer
        // never came.
        md.jdbc.update("INSERT INTO market_create_room_log (plan_id, plan_type, plan_group_id, wework_id, request_id, status, create_time)"
                + " VALUES (?, 2, ?, ?, ?, 0, ?)", planId, g, data.a, "lost" + g, DateUtils.addMinutes(new Date(), -6));

        // onTimeout replays the finished reply, so the first log succeeds and its room is stored.
        // The other log fails with error code 504.
        callback.onTimeout();
        assertThat(logs()).extracting(l -> l.get("status"), l -> l.get("error_code")).containsExactly(
                tuple(1, null), tuple(2, 504));
        assertThat(rooms()).extracting(r -> r.get("chat_room_id")).containsExactly("done" + g);
    }

    @Test
    void memberPlanRoomsAreMadePerMemberAndDeadReadyRoomsDropped() {
        // The chat-room plan is disabled so the job leaves it alone. A member plan takes its
        // place, set to create rooms with the same config, and its group's cache is cleared first
        // so the null check below reflects only this run.
        md.jdbc.update("UPDATE marketing_plan SET is_enabled = 0 WHERE id = ?", planId);
        MarketingDto dto = md.memberPlan(data.a);
        MarketingGroupDto group = dto.getGroups().get(0);
        group.setIsConfigChatRoomCard(true);
        group.setIsUseCreateChatRoom(true);
        group.setCreateChatRoomConfig(md.createConfig());
        planId = md.add(dto);
        g = md.groupId(planId);
        qrCodeService.deleteCache(g);

        // The member-plan job logs a create for a with plan type 1.
        weworkLiveCode.start();
        assertThat(lastLog()).containsEntry("status", 0).containsEntry("wework_id", data.a).containsEntry("plan_type", 1);
        callback.onCreateRoomAndRename(result(lastLog().get("request_id"), 0, "m" + g, "P1群", "q"));
        // The room runs, yet no group code is cached for this member plan.
        assertThat(rooms()).extracting(r -> r.get("status")).containsExactly(1);
        assertThat(qrCodeService.getCachedQrcode(g)).isNull();

        // A ready room made 31 minutes ago, with nothing reported for it, is soft-deleted by the
        // next run, and an alarm names its chatRoomId.
        String dead = room(0, 31);
        weworkLiveCode.start();
        assertThat(rooms()).filteredOn(r -> dead.equals(r.get("chat_room_id"))).extracting(r -> r.get("is_deleted")).containsExactly(1);
        await().atMost(Duration.ofSeconds(10)).until(() -> alarm.messages().stream()
                .anyMatch(m -> m.get("message").toString().contains("chatRoomId:" + dead)));
    }
}
