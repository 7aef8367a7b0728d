/*
 * Builds one row of the group-send task list: the static from() copies the task entity's own
 * fields, then fills names, content, times and progress by looking up the task id or updater id in
 * maps the caller prepares.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import com.syrizo.wework.dal.groupsend.dto.TaskSendTimeDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.wework.enums.SendStatus;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections4.MapUtils;

/**
 * @description: 群发列表响应dto
 **/
@Data
public class GroupSendTaskListRespDto {

    /**
     * 业务id
     */
    Long taskId;

    /**
     * 任务编号
     */
    String taskCode;

    /**
     * 任务名称
     */
    String taskName;

    /**
    *   群发内容
    */
    String content;

    /**
    *   任务状态
    */
    Integer taskStatus;


    /**
    *   发送方式
    */
    Integer sendType;

    /**
    *   发送状态
    */
    Integer sendStatus;

    /**
    *   发送时间
    */
    Date sendTime;

    /**
     *   预计推送完成时间
     */
    Date estFinishTime;

    /**
    *   实际推送完成时间
    */
    Date realFinishTime;

    /**
     * 截止推送时间
     */
    Date deadlineTime;

    /**
    *   操作人登录名
    */
    String updatorName;

    /**
    *   操作人姓名
    */
    String updatorNickName;


    /**
     * Copied straight from the task's fkTaskId and fkType.
     */
    Long fkTaskId;

    Integer fkType;

    /**
     * 执行进度
     */
    MsgGroupSendTaskProcessRespDto processDto;


    /**
     * Apart from the two user-name maps, every map used here is keyed by task id and must be
     * non-null; a missing key leaves the matching field null.
     */
    public static GroupSendTaskListRespDto from(MessageGroupSendTask task, Map<Long, String> userId2NameMap,
                                                Map<Long, String> userId2NickNameMap, Map<Long, TaskSendTimeDto> taskId2SendTimeMap,
                                                Map<Long, List<WeworkAccountDetailDto>> taskId2wechatAccountList,
                                                Map<Long, Date> taskId2FinishedTime, Map<Long, MsgGroupSendTaskProcessRespDto> processMap,
                                                final Map<Long, String> taskId2Content, Map<Long, String> taskId2ParamStr, Map<Long, Date> taskId2DeadlineTime)
    {

        GroupSendTaskListRespDto respDto = new GroupSendTaskListRespDto();
        respDto.setTaskId(task.getId());
        respDto.setTaskCode(task.getCode());
        respDto.setTaskName(task.getName());
        respDto.setFkType(task.getFkType());
        respDto.setFkTaskId(task.getFkTaskId());
        respDto.setTaskStatus(task.getTaskStatus());
        respDto.setSendType(task.getSendType());
        respDto.setSendStatus(task.getSendStatus());

        // Both names are keyed by the task's updateBy user id; MapUtils.getString yields null when
        // the map or the key is absent.
        respDto.setUpdatorName(MapUtils.getString(userId2NameMap, task.getUpdateBy()));
        respDto.setUpdatorNickName(MapUtils.getString(userId2NickNameMap, task.getUpdateBy()));

        // Real finish time is set only once the send status value reaches ALREADY_SEND or a higher
        // value; sendStatus must be non-null because the comparison unboxes it.
        if(task.getSendStatus() >= SendStatus.ALREADY_SEND.getValue()){
            respDto.setRealFinishTime(taskId2FinishedTime.get(task.getId()));
        }
        // A fresh empty progress object stands in for tasks without progress data, so processDto
        // is never null.
        respDto.setProcessDto(processMap.getOrDefault(task.getId(), new MsgGroupSendTaskProcessRespDto()));

        respDto.setContent(taskId2Content.get(task.getId()));
        TaskSendTimeDto taskSendTimeDto = taskId2SendTimeMap.get(task.getId());
        // Send time comes from the entry's miniSendTime, or is null when the task has no entry.
        respDto.setSendTime(taskSendTimeDto != null ? taskSendTimeDto.getMiniSendTime() : null);

        respDto.setDeadlineTime(taskId2DeadlineTime.get(task.getId()));

        return respDto;
    }
}
