/*
 * Drives GroupSendService and GroupSendTaskService inside a Spring Boot context, with a fresh user
 * from GroupSendData for every test, then checks the resulting database rows, the Redis hash and
 * the queued link commands through GroupSendData's read-back helpers. Most tests set up contacts,
 * rooms or settings, make a task with gs.create (created only) or gs.sent (already sending), call
 * one service method and compare the rows with expected strings. The sign-in made in BeforeEach is
 * ended in AfterEach, so each test acts as its own user. Expected durations are receivers times
 * messages times the mean of the minimum and maximum send interval.
 */
package com.syrizo.wework.wework.groupsend;

import static com.syrizo.wework.wework.groupsend.GroupSendData.contacts;
import static com.syrizo.wework.wework.groupsend.GroupSendData.rooms;
import static com.syrizo.wework.wework.groupsend.GroupSendData.text;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.wework.WeworkData;
import com.syrizo.wework.wework.dto.ContactInfo;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.dto.request.groupsend.EditTaskStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendDetailStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendTaskListReq;
import com.syrizo.wework.wework.dto.request.groupsend.IdReq;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendDetailStatusRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendTaskListRespDto;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendExecuteService;
import com.syrizo.wework.wework.groupsend.GroupSendService;
import com.syrizo.wework.wework.groupsend.GroupSendTaskService;

import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Group-send tasks as the signed-in user edits them: create and modify, delete, disable and enable,
 * the list, per-receiver status and parameter echo, and the duration estimate.
 */
@SpringBootTest
class GroupSendServiceTest {

    /**
     * Test helper that makes the per-test user and tasks, and reads targets, statuses, details and
     * link commands back in the string forms asserted below.
     */
    @Autowired
    private GroupSendData gs;

    @Autowired
    private GroupSendService service;

    @Autowired
    private GroupSendExecuteService executeService;

    @Autowired
    private GroupSendTaskService taskService;

    @Autowired
    private StringRedisTemplate redis;

    /**
     * A String bean injected by this field name, holding the Redis hash key whose fields are task
     * ids; the disable test reads and clears entries under it.
     */
    @Autowired
    private String getGroupSendTaskKey;

    /**
     * Replaced before every test, so each test works only on the rows made for its own user; its
     * signIn is also the session that the service calls act as.
     */
    private WeworkData data;

    private String m3;

    /**
     * None of the service calls below passes a user, so they all act as the user signed in here.
     */
    @BeforeEach
    void create() {
        data = gs.newUser();
        m3 = gs.m3;
    }

    /**
     * Ends the sign-in held in data so it does not carry over into the next test.
     */
    @AfterEach
    void signOut() {
        data.signIn.signOut();
    }

    @Test
    void createToPickedAndSelectAllTargetsThenModify() {
        String m4 = "m4" + data.a;
        String r2 = "r2" + data.a;
        data.contact(data.a, m4, 0);
        gs.external(data.a, m3, m4);
        data.room(data.a, r2, "room two", data.b, 3);
        data.member(r2, data.a, 0, null);
        AddOrModReq req = GroupSendData.req(text("hi"), text("there"));
        // m1 picked; select-all takes the robot's external contacts (m3, m4) less m4; all of a's rooms
        req.setGroupsendContact(Sets.newHashSet(contacts(data.a, new String[]{m4}, data.m1)));
        req.setGroupsendChatRoom(Sets.newHashSet(rooms(data.a, true)));
        // The returned task id is the key for every later lookup and for the modification below.
        long taskId = gs.create(req);
        // Each target reads back as this prefix, the receiver id and ':0', so the expected strings
        // are built from it.
        String a = data.a + ">";
        assertThat(gs.targets(taskId)).containsExactlyInAnyOrder(a + data.m1 + ":0", a + m3 + ":0", a + data.r1 + ":0", a + r2 + ":0");
        assertThat(gs.statuses(taskId)).isEqualTo("0:0,1:0|0");
        // 4 receivers x 2 messages at the default mean interval (3 + 10) / 2 = 6 s
        assertThat(gs.task(taskId).get("duration")).isEqualTo(48);

        AddOrModReq mod = GroupSendData.req(text("changed"));
        mod.setTaskId(taskId);
        mod.setGroupsendContact(Sets.newHashSet(contacts(data.a, null, data.m1)));
        service.addOrModGroupSend(mod);
        assertThat(gs.targets(taskId)).containsExactly(a + data.m1 + ":0");
        // The two original subtasks stay as soft-deleted rows with order 1, and the new message
        // gets order 2 with the changed text. So a modification adds a new order instead of
        // updating the old rows in place.
        assertThat(gs.jdbc.queryForList("SELECT CONCAT(content_type, ':', subtask_order, ':', is_deleted, ':', content LIKE '%changed%')"
                + " FROM message_group_send_subtask WHERE task_id = ? ORDER BY id", String.class, taskId))
                .containsExactly("0:1:1:0", "1:1:1:0", "0:2:0:1");
        assertThat(gs.task(taskId).get("name")).isEqualTo(mod.getTaskName());

        // Runs the timed sender now and waits until the task has sent. From then on a modification
        // is refused with the started-task message, even though only the name changes.
        executeService.executeSendTaskWithTime();
        gs.awaitSent(taskId);
        mod.setTaskName("started");
        assertThatThrownBy(() -> service.addOrModGroupSend(mod)).hasMessage("任务已启动不可编辑,请先禁用任务");
    }

    @Test
    void createRejectsNoTargets() {
        AddOrModReq req = GroupSendData.req(text("x"));
        // Both the contact set and the room set are empty, so the request is refused outright.
        assertThatThrownBy(() -> service.addOrModGroupSend(req)).hasMessage("选择客户和选择群不能同时为空");
        // c belongs to another business: none of its rooms is the user's
        req.setGroupsendChatRoom(Sets.newHashSet(rooms(data.c, true)));
        // The selection is not empty but resolves to no receivers, which gives a second, different
        // message.
        assertThatThrownBy(() -> service.addOrModGroupSend(req)).hasMessage("经查询没有需要发送的对象，取消发送");
    }

    @Test
    void deleteOnlyWhileNothingSent() {
        // gs.create leaves the task waiting, so it may still be deleted. The gs.sent task further
        // down has already started sending and is refused.
        long taskId = gs.create(gs.toContacts(data.m1));
        IdReq id = new IdReq();
        id.setId(taskId);
        service.deleteTask(id);
        // Deletion is soft: the task row stays with is_deleted 1 while its targets are removed.
        assertThat(gs.task(taskId).get("is_deleted").toString()).isEqualTo("1");
        assertThat(gs.targets(taskId)).isEmpty();
        assertThat(gs.statuses(taskId)).startsWith("|");
        // A second delete no longer finds the soft-deleted task and is refused as not found.
        assertThatThrownBy(() -> service.deleteTask(id)).hasMessage("群发任务不存在");

        id.setId(gs.sent(gs.toContacts(data.m1)));
        assertThatThrownBy(() -> service.deleteTask(id)).hasMessage("只有待执行的任务可删除");
    }

    @Test
    void disableCancelsWaitingSendsAndEnableClearsTheWindow() {
        // One receiver gives one queued link command, read back as prefix>detailId:status and
        // starting at status 0.
        long taskId = gs.sent(gs.toContacts(data.m1));
        Object detailId = gs.detail(taskId, data.m1).get("id");
        assertThat(gs.linkOps(taskId)).containsExactly(data.a + ">" + detailId + ":0");

        EditTaskStatusReq ban = new EditTaskStatusReq();
        ban.setTaskId(taskId);
        ban.setTaskStatus(TaskStatus.BANED.getValue());
        service.editTaskStatus(ban);
        // Disabling moves the waiting detail to status 3 with the disable remark.
        assertThat(gs.detail(taskId, data.m1)).containsEntry("status", 3).containsEntry("remark", "禁用任务");
        // the link server's queued command is cancelled (status 3)
        assertThat(gs.linkOps(taskId)).containsExactly(data.a + ">" + detailId + ":3");
        // Disabling stores two colon-separated numbers under the task id; enabling later removes
        // that field.
        assertThat((String) redis.opsForHash().get(getGroupSendTaskKey, String.valueOf(taskId))).matches("\\d+:\\d+");
        assertThat(gs.statuses(taskId)).isEqualTo("0:3|2");
        // A task that is already disabled cannot be disabled again.
        assertThatThrownBy(() -> service.editTaskStatus(ban)).hasMessage("该任务已经禁用");

        EditTaskStatusReq enable = new EditTaskStatusReq();
        enable.setTaskId(taskId);
        enable.setTaskStatus(TaskStatus.NORMAL.getValue());
        // After enabling, task_status reads 0 and the Redis field is gone.
        service.editTaskStatus(enable);
        assertThat(redis.opsForHash().hasKey(getGroupSendTaskKey, String.valueOf(taskId))).isFalse();
        assertThat(gs.task(taskId).get("task_status")).isEqualTo(0);
        // Enabling works only from the disabled state. A status value the service does not accept
        // (7 here) gets its own message.
        assertThatThrownBy(() -> service.editTaskStatus(enable)).hasMessage("只有禁用任务可启用");
        enable.setTaskStatus(7);
        assertThatThrownBy(() -> service.editTaskStatus(enable)).hasMessage("任务状态非法值");
    }

    @Test
    void listStatusAndParameterEcho() {
        // This corp row supplies the corp name that the parameter echo returns at the end.
        gs.jdbc.update("INSERT INTO wework_corporation (corp_id, corp_name, biz_id) VALUES (?, 'corp x', ?)", data.signIn.corpId, data.signIn.bizId);
        long taskId = gs.sent(gs.toContacts(data.m1, m3));
        // One of the two receivers is marked answered, so progress is 1 of 2 sent, which is 50.0.
        gs.respond(taskId, data.m1, 0, "ok");

        GroupSendTaskListReq listReq = new GroupSendTaskListReq();
        listReq.setNameQuery((String) gs.task(taskId).get("name"));
        List<GroupSendTaskListRespDto> list = service.taskList(listReq);
        assertThat(list).hasSize(1);
        GroupSendTaskListRespDto item = list.get(0);
        assertThat(item.getTaskId()).isEqualTo(taskId);
        assertThat(item.getContent()).contains("hello");
        assertThat(item.getUpdatorName()).isEqualTo(data.signIn.loginName);
        assertThat(item.getProcessDto().getAllTaskNum()).isEqualTo(2);
        assertThat(item.getProcessDto().getAlreadySendTaskNum()).isEqualTo(1);
        assertThat(item.getProcessDto().getProcess()).isEqualTo(50.0);
        // 2 receivers x 1 message x 6 s after the send time
        assertThat(item.getEstFinishTime()).isEqualTo(DateUtils.addSeconds(item.getSendTime(), 12));
        // The request had no page object set, yet the service writes the total count back into it.
        // The name query matches only this task, so the count is 1.
        assertThat(listReq.getPageDto().getCount()).isEqualTo(1);

        GroupSendDetailStatusReq statusReq = new GroupSendDetailStatusReq();
        statusReq.setId(taskId);
        // Detail status 2 keeps only the sent receivers. Only m1 was answered, so one row comes
        // back, named from its contact remark.
        statusReq.setDetailStatus(2);
        List<GroupSendDetailStatusRespDto> sentOnes = service.taskStatus(statusReq);
        assertThat(sentOnes).extracting(GroupSendDetailStatusRespDto::getReceiveName).containsExactly("cr-" + data.m1);
        assertThat(sentOnes.get(0).getStatus()).isEqualTo("已发送");
        assertThat(sentOnes.get(0).getSendWeworkNickName()).isEqualTo("nick-" + data.a);
        // A null status lists every detail. With page size 1 only one row is returned, but the
        // count still reports both receivers.
        statusReq.setDetailStatus(null);
        statusReq.setPageDto(new PageDto());
        statusReq.getPageDto().setPageSize(1);
        assertThat(service.taskStatus(statusReq)).hasSize(1);
        assertThat(statusReq.getPageDto().getCount()).isEqualTo(2);

        IdReq id = new IdReq();
        id.setId(taskId);
        // Rebuilds the create request from the stored task, including the message content, the
        // robot's corp name and the picked contacts.
        AddOrModReq echo = service.taskParamDetail(id);
        assertThat(echo.getTaskId()).isEqualTo(taskId);
        assertThat(echo.getContent()).extracting("message").containsExactly("hello");
        MultiSelectWechatContactListReqDto picked = echo.getGroupsendContact().iterator().next();
        assertThat(picked.getRobotInfo().getCorpName()).isEqualTo("corp x");
        assertThat(picked.getSelectedContactInfo()).extracting(ContactInfo::getNickname)
                .containsExactlyInAnyOrder("cn-" + data.m1, "cn-" + m3);
        // getAllResult holds the ids of both picked contacts, matching the two nicknames above.
        assertThat(picked.getAllResult()).containsExactlyInAnyOrder(data.m1, m3);
    }

    @Test
    void tasksOfAUserWithoutANicknameAreListed() {
        // With no nickname on uc_user, the task is still listed and the updator name falls back to
        // the login name.
        gs.jdbc.update("UPDATE uc_user SET nickname = NULL WHERE id = ?", data.signIn.userId);
        long taskId = gs.sent(gs.toContacts(data.m1, m3));
        GroupSendTaskListReq listReq = new GroupSendTaskListReq();
        listReq.setNameQuery((String) gs.task(taskId).get("name"));
        assertThat(service.taskList(listReq)).extracting(GroupSendTaskListRespDto::getUpdatorName).containsExactly(data.signIn.loginName);
    }

    @Test
    void durationEstimateFromTheIntervalSettings() {
        // These replace the default 3 and 10 s used by the first test.
        gs.setting("minGroupSendMessageInterval", "4");
        gs.setting("maxGroupSendMessageInterval", "7");
        AddOrModReq req = GroupSendData.req(text("1"), text("2"), text("3"));
        req.setGroupsendContact(Sets.newHashSet(contacts(data.a, null, data.m1, m3)));
        long taskId = gs.create(req);
        // 2 receivers x 3 messages x (4 + 7) / 2 = 5 s (whole seconds)
        assertThat(taskService.estimateWasteTime(taskId)).isEqualTo(30);
        assertThat(gs.task(taskId).get("duration")).isEqualTo(30);
        // A duration of 0 leaves the stored estimate of 30 as it is, while 99 replaces it.
        taskService.updateTaskDuration(taskId, 0);
        assertThat(gs.task(taskId).get("duration")).isEqualTo(30);
        taskService.updateTaskDuration(taskId, 99);
        assertThat(gs.task(taskId).get("duration")).isEqualTo(99);
        // no send time (people-count only): no estimate
        gs.jdbc.update("UPDATE message_group_send_subtask SET send_time = NULL WHERE task_id = ?", taskId);
        assertThat(taskService.estimateWasteTime(taskId)).isEqualTo(-1);
        // A negated id matches no task and gives 0, unlike the -1 returned for a task that has no
        // send time.
        assertThat(taskService.estimateWasteTime(-taskId)).isZero();
    }
}
