package com.syrizo.wework.wework.groupsend;

import static org.awaitility.Awaitility.await;

import com.google.common.collect.Sets;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.wework.WeworkData;
import com.syrizo.wework.wework.dto.WeworkContactQueryDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.SingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.groupsend.GroupSendExecuteService;
import com.syrizo.wework.wework.groupsend.GroupSendService;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Test support for group sends: a signed-in user's data (WeworkData and a's second contact m3),
 * request builders (picked or select-all contacts and rooms, text content), creating and sending a
 * task, the task and its details as rows, and a wait for the background sends.
 */
@Component
public class GroupSendData {

    @Autowired
    public WeworkData data;

    @Autowired
    public JdbcTemplate jdbc;

    @Autowired
    private GroupSendService service;

    @Autowired
    private GroupSendExecuteService executeService;

    @Autowired
    private GroupSendStatusService statusService;

    public String m3;

    /**
     * m3 is built from a's random id, so it is unique per run.
     */
    public WeworkData newUser() {
        data.create();
        m3 = "m3" + data.a;
        data.contact(data.a, m3, 0);
        return data;
    }

    /**
     * The task id is looked up by the request's random name.
     */
    public long create(AddOrModReq req) {
        service.addOrModGroupSend(req);
        return taskId(req);
    }

    /** Created, then its due details sent. */
    public long sent(AddOrModReq req) {
        long taskId = create(req);
        // The sends run in the background, so the wait is what keeps later assertions from seeing
        // status 0.
        executeService.executeSendTaskWithTime();
        awaitSent(taskId);
        return taskId;
    }

    /** The link server's result for the detail's request, handed to the program as the link server does. */
    public void respond(long taskId, String receiveId, Integer code, String msg) {
        OpBaseResponse response = new OpBaseResponse();
        // Uses the request id stored on the live detail. queryForMap throws unless exactly one row
        // matches.
        response.setRequestId((String) detail(taskId, receiveId).get("request_id"));
        response.setCode(code);
        response.setMsg(msg);
        statusService.handleWeworkOpResponse(response);
    }

    /** Text "hello" from a to these contacts. */
    public AddOrModReq toContacts(String... contactIds) {
        AddOrModReq req = req(text("hello"));
        req.setGroupsendContact(Sets.newHashSet(contacts(data.a, null, contactIds)));
        return req;
    }

    public static UniformMsgDto text(String message) {
        UniformMsgDto msg = new UniformMsgDto();
        msg.setType(AutoReplyMessageType.TEXT.getValue());
        msg.setMessage(message);
        return msg;
    }

    /** Contacts picked one by one, plus (when allExcept is not null) all of the robot's contacts but those. */
    public static MultiSelectWechatContactListReqDto contacts(String robot, String[] allExcept, String... picked) {
        MultiSelectWechatContactListReqDto req = new MultiSelectWechatContactListReqDto();
        req.setRobotWeworkId(robot);
        // No picked ids give an empty set, not null.
        req.setCommonSelect(Sets.newHashSet(picked));
        if (allExcept != null) {
            WeworkContactQueryDto all = new WeworkContactQueryDto();
            all.setRobotWeworkId(robot);
            all.setIsAllSelected(true);
            // In select-all mode these ids are excluded, not selected.
            all.setContactIds(Sets.newHashSet(allExcept));
            req.setMultiQueryParams(Sets.newHashSet(all));
        }
        return req;
    }

    /** Rooms picked one by one, plus (when all) every room of the robot. */
    public static MultiSelectSingleWeworkInChatRoomListReqDto rooms(String robot, boolean all, String... picked) {
        MultiSelectSingleWeworkInChatRoomListReqDto req = new MultiSelectSingleWeworkInChatRoomListReqDto();
        req.setRobotWeworkId(robot);
        req.setCommonSelect(Sets.newHashSet(picked));
        if (all) {
            SingleWeworkInChatRoomListReqDto query = new SingleWeworkInChatRoomListReqDto();
            query.setRobotWeworkId(robot);
            query.setChatRoomIsAllSelected(true);
            req.setMultiQueryParams(Sets.newHashSet(query));
        }
        return req;
    }

    /** A self-built task sent now, with a random name. */
    public static AddOrModReq req(UniformMsgDto... content) {
        AddOrModReq req = new AddOrModReq();
        req.setTaskName("gs" + UUID.randomUUID().toString().substring(0, 8));
        // fkType 0 is a self-built task. sendType 0 sends at once.
        req.setFkType(0);
        req.setSendType(0);
        req.setContent(Arrays.asList(content));
        return req;
    }

    public long taskId(AddOrModReq req) {
        // MAX(id) picks the newest task if the name ever repeats.
        return jdbc.queryForObject("SELECT MAX(id) FROM message_group_send_task WHERE biz_id = ? AND name = ?",
                Long.class, data.signIn.bizId, req.getTaskName());
    }

    public Map<String, Object> task(long taskId) {
        return jdbc.queryForMap("SELECT * FROM message_group_send_task WHERE id = ?", taskId);
    }

    /** The task's live details as "sender>receiver:status", ordered by receiver. */
    public List<String> targets(long taskId) {
        // Statuses as the tests use them: -1 held for a people count, 0 waiting, 1 pushed, 2
        // succeeded, 3 failed.
        return jdbc.queryForList("SELECT CONCAT(d.send_wework_id, '>', d.receive_id, ':', d.status) FROM message_group_send_detail d"
                + " JOIN message_group_send_subtask s ON s.id = d.subtask_id WHERE s.task_id = ? AND d.is_deleted = 0"
                + " ORDER BY d.receive_id", String.class, taskId);
    }

    public Map<String, Object> detail(long taskId, String receiveId) {
        // Throws unless exactly one live detail of the task has this receiver.
        return jdbc.queryForMap("SELECT d.* FROM message_group_send_detail d JOIN message_group_send_subtask s ON s.id = d.subtask_id"
                + " WHERE s.task_id = ? AND d.receive_id = ? AND d.is_deleted = 0", taskId, receiveId);
    }

    /** Subtasks' "contentType:status" and the task's send status after a "|". */
    public String statuses(long taskId) {
        // Ordered by content type so the string is stable. For example, "0:1,1:1|1" means the
        // contacts subtask (0) and the rooms subtask (1) are both at 1, and the task is at 1.
        List<String> subtasks = jdbc.queryForList("SELECT CONCAT(content_type, ':', send_status) FROM message_group_send_subtask"
                + " WHERE task_id = ? AND is_deleted = 0 ORDER BY content_type", String.class, taskId);
        return String.join(",", subtasks) + "|" + task(taskId).get("send_status");
    }

    /** Waits until none of the task's details is waiting (0) any more. */
    public void awaitSent(long taskId) {
        // Details held at -1 end in ":-1", not ":0", so they are not waited for. Times out after
        // 20 seconds.
        await().atMost(Duration.ofSeconds(20)).until(() -> targets(taskId).stream().noneMatch(t -> t.endsWith(":0")));
    }

    /** The task's batch-push commands in link_op_log (type 1): "weworkId>detailId:status". */
    public List<String> linkOps(long taskId) {
        // One row per message. A detail with two messages therefore gives two rows with the same
        // detail id.
        return jdbc.queryForList("SELECT CONCAT(wework_id, '>', fk_str, ':', status) FROM link_op_log WHERE fk_id = ? AND type = 1 ORDER BY id",
                String.class, taskId);
    }

    public void external(String robot, String... contacts) {
        for (String c : contacts) {
            jdbc.update("UPDATE wework_contact SET external_flag = 1 WHERE wework_id = ? AND contact_id = ?", robot, c);
        }
    }

    public void setting(String name, String value) {
        jdbc.update("INSERT INTO setting (biz_id, param_name, param_value) VALUES (?, ?, ?)", data.signIn.bizId, name, value);
    }

    public void chatRoom(String roomId, String owner, int memberCount) {
        jdbc.update("INSERT INTO wework_chat_room (chat_room_id, nickname, owner, member_count, biz_id, corp_id) VALUES (?, ?, ?, ?, ?, ?)",
                roomId, "name-" + roomId, owner, memberCount, data.signIn.bizId, data.signIn.corpId);
    }

    /**
     * A device row is what counts as online, as in WeworkData.
     */
    public void online(String weworkId) {
        jdbc.update("INSERT INTO wework_device (wework_id, imei, model, os_version) VALUES (?, ?, 'P40', '10')", weworkId, "imei" + weworkId);
    }
}
