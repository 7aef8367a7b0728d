/*
 * Data access for subtasks on top of the tk.mybatis generic Mapper. The abstract methods map to
 * MyBatis SQL by their @Param names. Two default methods build per-task maps from
 * queryListByTaskIds, and each keeps the first qualifying subtask per task in the order that query
 * returns them. Status updates come in two forms: batchUpdate gives each row its own sendStatus,
 * and batchUpdateStatus gives every id the same value.
 */
package com.syrizo.wework.dal.groupsend.mapper;

import com.syrizo.wework.dal.groupsend.dto.FkSendDto;
import com.syrizo.wework.dal.groupsend.dto.GroupSendSubTaskItem;
import com.syrizo.wework.dal.groupsend.dto.GroupSendTaskStatus;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.dto.TaskSendTimeDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群发子任务 DAO
 */
public interface MessageGroupSendSubtaskMapper extends Mapper<MessageGroupSendSubtask> {

    int logicDeleteByTaskIds(@Param("taskIds") Collection<Long> taskIds, @Param("operatorId") Long operatorId);

    /** 任务下子任务（含已删除）的最大序号，没有时为 0。 */
    int queryMaxSubTaskOrder(@Param("taskId") Long taskId);

    /** 任务下未删除的子任务。 */
    List<MessageGroupSendSubtask> queryByTaskId(@Param("taskId") Long taskId);

    /**
     * Pure delegate; it returns exactly what queryByTaskId returns.
     */
    default List<MessageGroupSendSubtask> queryListByTaskId(Long taskId) {
        return queryByTaskId(taskId);
    }

    /** 这些任务下未删除的子任务。 */
    List<MessageGroupSendSubtask> queryListByTaskIds(@Param("taskIds") Collection<Long> taskIds);

    List<MessageGroupSendSubtask> querySubTaskByIds(@Param("ids") Collection<Long> ids);

    /** 这些子任务中未删除、发送状态在 sendStatus 中的。 */
    List<MessageGroupSendSubtask> queryBySendStatus(@Param("ids") Collection<Long> ids, @Param("sendStatus") Collection<Integer> sendStatus);

    /** 子任务所属任务的关联类型。 */
    List<GroupSendSubTaskItem> queryFkTypeBySubTaskIds(@Param("ids") Collection<Long> ids);

    /** 子任务所属任务的任务状态。 */
    List<GroupSendTaskStatus> queryTaskStatusBySubTaskIds(@Param("ids") Collection<Long> ids);

    List<Long> queryTaskIdBySubTaskIds(@Param("ids") Collection<Long> ids);

    /** 每个任务下（未删除）子任务各发送状态的数量。 */
    List<Id2StatusCount> queryEveryStatusCountByTaskIds(@Param("taskIds") Collection<Long> taskIds);

    /** 到了发送时间、还未做最终触发的活码子任务。 */
    List<FkSendDto> queryQrCodeNeedSendFkTask();

    /**
     * Writes one finalTrigger value to all the given ids, either 0 or a FinalTrigger code, as the
     * entity field allows.
     */
    int batchTrigger(@Param("ids") Collection<Long> ids, @Param("finalTrigger") int finalTrigger);

    /** 各子任务的发送状态改为其 sendStatus。 */
    int batchUpdate(@Param("list") List<MessageGroupSendSubtask> list);

    int batchUpdateStatus(@Param("ids") Collection<Long> ids, @Param("sendStatus") int sendStatus);

    /** 发送状态改为 sendStatus，发送时间为现在。 */
    int updateStatusSendTimeById(@Param("id") Long id, @Param("sendStatus") int sendStatus);

    /** 每个任务（未删除）子任务的最早发送时间。 */
    List<TaskSendTimeDto> queryTaskSendTime(@Param("taskIds") Collection<Long> taskIds);

    /** 任务id → 群发内容（任务的第一个子任务的）。 */
    default Map<Long, String> queryContentByTaskIds(Collection<Long> taskIds) {
        Map<Long, String> result = new HashMap<>();
        // putIfAbsent keeps the first subtask per task, so which content wins depends on the row
        // order of queryListByTaskIds. For subtasks (5, A) then (5, B) the result is 5 → A. A null
        // content counts as absent, so a later subtask's content can replace it. Tasks with no
        // undeleted subtask get no key.
        queryListByTaskIds(taskIds).forEach(s -> result.putIfAbsent(s.getTaskId(), s.getContent()));
        return result;
    }

    /** 任务id → 截止发送时间（有截止时间的子任务的）。 */
    default Map<Long, Date> queryTaskDeadline(Collection<Long> taskIds) {
        Map<Long, Date> result = new HashMap<>();
        // Null deadlines are filtered out before putIfAbsent, so the first subtask that has a
        // deadline wins. Tasks whose subtasks all lack one are left out of the map.
        queryListByTaskIds(taskIds).stream().filter(s -> s.getDeadline() != null)
                .forEach(s -> result.putIfAbsent(s.getTaskId(), s.getDeadline()));
        return result;
    }
}
