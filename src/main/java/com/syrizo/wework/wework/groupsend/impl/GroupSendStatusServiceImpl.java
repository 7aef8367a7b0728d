/*
 * Derives group-send status from the bottom up. Detail rows hold per-recipient outcomes, each
 * subtask's status is computed from its detail counts, and each task's status is computed from its
 * subtasks' counts. A platform response is matched to its detail row by request id, and that
 * detail is rewritten from the response code. refreshStatus then recomputes only those subtasks
 * that are still SENDING. freshSubTaskStatus writes subtask statuses before it reads the per-task
 * counts, because those counts come from the subtask mapper. updateSubTaskAndTaskStatus works
 * apart from this and marks the touched tasks and subtasks SENDING without counting anything.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.dal.groupsend.dto.DetailDto;
import com.syrizo.wework.dal.groupsend.dto.GroupSendSubTaskItem;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.msg.common.utils.ResponseErrUtil;
import com.syrizo.wework.wework.enums.FinalTrigger;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 群发状态相关
 * </p >
 */
@Service
public class GroupSendStatusServiceImpl implements GroupSendStatusService {

    private static final Logger log = LoggerFactory.getLogger(GroupSendStatusServiceImpl.class);

    /**
     * The status flow reads details, writes subtasks, then reads subtasks to write tasks, touching
     * the three tables in that order.
     */
    @Autowired
    MessageGroupSendTaskMapper groupSendTaskMapper;
    @Autowired
    MessageGroupSendSubtaskMapper groupSendSubtaskMapper;
    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;

    /**
     * 刷新群发子任务状态
     * 调用方修改了对应子任务的明细的状态，调用此处刷新状态
     * 根据明细状态来刷新子任务以及任务的状态
     *
     * @param subTaskIds     子任务id
     * @param sendStatusList 目标群发子任务的状态列表
     */
    @Override
    public void freshSubTaskStatus(Collection<Long> subTaskIds, Collection<Integer> sendStatusList) {
        log.info("freshSubTaskStatus with subTaskIds={},sendStatusList={}", subTaskIds, sendStatusList);
        // 查询出所有子任务列表
        List<MessageGroupSendSubtask> groupSendSubTasks = groupSendSubtaskMapper.queryBySendStatus(subTaskIds, sendStatusList);
        // Returns before any count query when none of the given subtasks is in one of the given
        // statuses, so an empty id list never reaches the later queries.
        if (CollectionUtils.isEmpty(groupSendSubTasks)) {
            log.info("要刷新的群发subTask为空,exit");
            return;
        }
        log.info("on sending detailIds={}", groupSendSubTasks.stream().map(subTask -> subTask.getId()).collect(Collectors.toList()));

        // Only subtasks that passed the status filter are recounted; requested ids in other
        // statuses drop out here and keep their stored status.
        List<Long> findSubTaskIds = groupSendSubTasks.stream().map(subTask -> subTask.getId()).collect(Collectors.toList());
        // Collectors.toMap throws IllegalStateException if the query returns the same subtask id
        // twice.
        Map<Long, MessageGroupSendSubtask> subtaskId2Entity = groupSendSubTasks.stream().collect(Collectors.toMap(subTask -> subTask.getId(), Function.identity()));
        // 查询出所有子任务的明细数量的状态
        List<Id2StatusCount> subTaskId2StatusCounts = groupSendDetailMapper.queryEveryStatusCountBySubTaskIds(findSubTaskIds);

        // 查询出对应子任务的类型
        List<GroupSendSubTaskItem> subTaskItems = groupSendSubtaskMapper.queryFkTypeBySubTaskIds(findSubTaskIds);
        Map<Long, Integer> subTaskIds2FkType = subTaskItems.stream().collect(Collectors.toMap(item -> item.getSubTaskId(), item -> item.getFkType()));
        List<MessageGroupSendSubtask> updateStatusLogs = Lists.newArrayList();

        // 遍历这些子任务明细数量的状态，判断更新对应的子任务的状态
        subTaskId2StatusCounts.forEach(statusCount -> {
            Integer fkType = subTaskIds2FkType.get(statusCount.getId());
            // 根据子任务类型计算子任务状态
            Integer status = calcSubSendStatus(statusCount, fkType, subtaskId2Entity.get(statusCount.getId()));
            if (status == null) {
                return;
            }
            MessageGroupSendSubtask subtask = new MessageGroupSendSubtask();
            subtask.setId(statusCount.getId());
            subtask.setSendStatus(status);
            updateStatusLogs.add(subtask);
        });
        if (CollectionUtils.isNotEmpty(updateStatusLogs)) {
            log.info("batchUpdateLog with ids={}", updateStatusLogs.stream().map(subtask -> subtask.getId()).collect(Collectors.toList()));
            // The subtask write must come first, because the task counts below are queried through
            // the subtask mapper and need the new statuses.
            int count = groupSendSubtaskMapper.batchUpdate(updateStatusLogs);
            log.info("update count={}", count);
        }
        // 遍历所有子任务，更新对应的群发任务的状态
        List<MessageGroupSendSubtask> subTaskList = groupSendSubtaskMapper.querySubTaskByIds(findSubTaskIds);

        List<MessageGroupSendTask> updateStatusTasks = Lists.newArrayList();

        // Several subtasks can share one task, so the parent ids are deduplicated and each task is
        // recomputed once.
        List<Long> taskIds = subTaskList.stream().map(subTask -> subTask.getTaskId()).distinct().collect(Collectors.toList());

        // 然后查询出这些子任务对应任务的状态
        List<Id2StatusCount> taskId2StatusCounts = groupSendSubtaskMapper.queryEveryStatusCountByTaskIds(taskIds);

        // 遍历这些子任务，判断更新对应的群发任务的状态
        taskId2StatusCounts.forEach(statusCount -> {
            // Task status applies the same count rule to its subtasks, without the chat-room
            // dynamic QR code exception used for subtasks.
            Integer status = getSendStatus(statusCount);
            if (status == null) {
                return;
            }
            MessageGroupSendTask task = new MessageGroupSendTask();
            task.setId(statusCount.getId());
            // FAILED is never stored on a task here. Example: subtask counts of 0 to-be-sent, 0
            // sending and 1 failed give FAILED from getSendStatus, but the task is written as
            // ALREADY_SEND. Failure stays visible only on the subtask.
            if (status != SendStatus.ALREADY_SEND.getValue() && status != SendStatus.FAILED.getValue()) {
                task.setSendStatus(status);
            } else {
                // 走到这里说明子任务没有存在发送中的状态&发送中的内容
                task.setSendStatus(SendStatus.ALREADY_SEND.getValue());
            }
            updateStatusTasks.add(task);
        });
        if (CollectionUtils.isNotEmpty(updateStatusTasks)) {
            log.info("batchUpdateTask with ids={}", updateStatusTasks.stream().map(task -> task.getId()).collect(Collectors.toList()));
            int count = groupSendTaskMapper.batchUpdate(updateStatusTasks);
            log.info("update count={}", count);
        }
    }

    /**
     * 计算子任务的状态
     * 群码拉群类型的子任务在最终触发未达到截止触发前保持发送中
     *
     * @param statusCount 子任务的明细数量的状态
     * @param fkType      子任务的类型
     * @param subtask     子任务
     * @return 子任务的状态
     */
    public Integer calcSubSendStatus(Id2StatusCount statusCount, Integer fkType, MessageGroupSendSubtask subtask) {
        // For chat-room dynamic QR code subtasks, the detail counts are ignored while finalTrigger
        // is below the deadline-trigger value, so the subtask stays SENDING even when every detail
        // is done. Once finalTrigger reaches that value, and for every other type, the count rule
        // decides. The subtask argument is read only in this branch.
        if (fkType == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()) {
            if (subtask.getFinalTrigger() < FinalTrigger.deadline_trigger.getValue()) {
                return SendStatus.SENDING.getValue();
            }
        }
        return getSendStatus(statusCount);
    }

    /**
     * 根据子任务的明细数量状态，判断子任务的状态
     *
     * @param statusCount 子任务的明细数量状态
     * @return 子任务状态
     */
    public static Integer getSendStatus(Id2StatusCount statusCount) {
        // Worked cases (to-be-sent, sending, finished, failed): 3,0,2,0 gives SENDING; 3,0,0,0
        // gives TO_BE_SEND; 0,0,5,1 gives FAILED, because one failure marks the whole subtask;
        // 0,0,5,0 gives ALREADY_SEND, as does 0,0,0,0.
        Integer sendStatus = null;
        if (isSending(statusCount)) {
            sendStatus = SendStatus.SENDING.getValue();
        } else {
            if (statusCount.getTobeSendCount() == 0 && statusCount.getSendingCount() == 0) {
                if (statusCount.getFailCount() > 0) {
                    sendStatus = SendStatus.FAILED.getValue();
                } else {
                    sendStatus = SendStatus.ALREADY_SEND.getValue();
                }
            } else {
                // Reached only when some details wait and none has finished or failed, since any
                // sending count was already caught by isSending.
                sendStatus = SendStatus.TO_BE_SEND.getValue();
            }
        }
        return sendStatus;
    }

    /**
     * 判断是否正在发送中
     *
     * @param statusCount 子任务的明细数量状态
     * @return 是否正在发送中
     */
    private static boolean isSending(Id2StatusCount statusCount) {
        // Something is in flight, or the batch is partly processed: some details still wait while
        // others have already finished or failed.
        return statusCount.getSendingCount() > 0
                || (statusCount.getTobeSendCount() > 0 && (statusCount.getFinishedCount() > 0 || statusCount.getFailCount() > 0));
    }

    /**
     * 更新子任务和任务的状态
     * 更新明细后,更新子任和任务对应的状态
     *
     * @param detailDtoList 明细列表
     */
    @Override
    public void updateSubTaskAndTaskStatus(List<DetailDto> detailDtoList) {
        Set<Long> taskIds = Sets.newHashSet();
        Set<Long> subTaskIds = Sets.newHashSet();

        for (DetailDto detailDto : detailDtoList) {
            if (!taskIds.contains(detailDto.getTaskId())) {
                taskIds.add(detailDto.getTaskId());
            }
            if (!subTaskIds.contains(detailDto.getSubtaskId())) {
                subTaskIds.add(detailDto.getSubtaskId());
            }
        }
        // Both levels are set straight to SENDING without consulting detail counts, and an empty
        // detail list skips both updates.
        if (CollectionUtils.isNotEmpty(taskIds)) {
            int count = groupSendTaskMapper.batchUpdateStatus(taskIds, SendStatus.SENDING.getValue());
            log.info("update task count={}", count);
        }
        if (CollectionUtils.isNotEmpty(subTaskIds)) {
            int count = groupSendSubtaskMapper.batchUpdateStatus(subTaskIds, SendStatus.SENDING.getValue());
            log.info("update subTask count={}", count);
        }
    }

    /**
     * 处理消息返回值
     *
     * @param opBaseResponse 返回值
     */
    @Override
    public void handleWeworkOpResponse(OpBaseResponse opBaseResponse) {
        log.info("handleWeworkOpResponse opBaseResponse:{}", opBaseResponse);
        long start = System.currentTimeMillis();
        String requestId = opBaseResponse.getRequestId();
        // A response without a request id cannot be matched to a detail and is dropped without
        // logging.
        if (StringUtils.isBlank(requestId)) {
            return;
        }
        // 根据requestId查询明细记录
        MessageGroupSendDetail sendDetail = groupSendDetailMapper.queryByRequestId(requestId);
        // An unknown request id ends handling after a warning, and no subtask or task status is
        // refreshed.
        if (sendDetail == null) {
            log.warn("messageGroupSendDetail second query null, return, requestId = {}", requestId);
            return;
        }
        // 更新明细记录
        updateDetailByResponse(opBaseResponse, requestId, sendDetail);
        // 刷新调整子任务和任务的状态
        refreshStatus(Lists.newArrayList(sendDetail.getSubtaskId()));

        log.info("消息群发 handleWeworkOpResponse time {}, requestId:{}", System.currentTimeMillis() - start, requestId);
    }

    /**
     * 刷新调整子任务和任务的状态
     *
     * @param subTaskIds 子任务id
     */
    @Override
    public void refreshStatus(Collection<Long> subTaskIds) {
        // Limits recalculation to subtasks that are currently SENDING, so subtasks in any other
        // status keep it even if their details change.
        log.info("refreshStatus with subTaskIds={}", subTaskIds);
        // 刷新目标子任务的状态
        freshSubTaskStatus(subTaskIds, Lists.newArrayList(SendStatus.SENDING.getValue()));
    }

    /**
     * Maps the response code to a detail status and remark, then saves them through a selective
     * update. Only SUCCESS sets a completion time; every other branch leaves sendCompleteTime null
     * on the entity.
     */
    public void updateDetailByResponse(OpBaseResponse opBaseResponse, String requestId, MessageGroupSendDetail sendDetail) {
        // 根据返回的code，更新状态以及备注
        Integer code = opBaseResponse.getCode();
        // 实际发送完成时间
        Date sendCompleteTime = null;
        Integer status;
        String remark;
        switch (ResponseCodeType.getInstance(code)) {
            case SUCCESS:
                status = SendStatus.ALREADY_SEND.getValue();
                remark = splitLongString(opBaseResponse.getMsg());
                sendCompleteTime = new Date();
                break;
            case WeworkOffline:
            case CANCEL:
            case ThresholdExceeded:
            case RequestParamNotInvalid:
            case INTERNAL_SERVER_ERROR:
            case SendTimeOver24:
                status = SendStatus.FAILED.getValue();
                remark = splitLongString(opBaseResponse.getMsg());
                break;
            case WeworkRequestFrequenly:
                status = SendStatus.FAILED.getValue();
                remark = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";
                break;
            // Concurrent-modification codes return the detail to TO_BE_SEND instead of failing it.
            case ConcurrentModify:
            case BatchPushConcurrentModify:
                // 待发送
                status = SendStatus.TO_BE_SEND.getValue();
                remark = splitLongString(opBaseResponse.getMsg());
                break;
            default:
                // A raw code of 2001 that reaches the default branch gets the same FAILED status
                // and fixed remark as WeworkRequestFrequenly. Any other unlisted code fails with a
                // remark built by ResponseErrUtil.
                if (code == 2001) {
                    status = SendStatus.FAILED.getValue();
                    remark = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";
                } else {
                    status = SendStatus.FAILED.getValue();
                    remark = ResponseErrUtil.getRemark(opBaseResponse);
                }
        }
        sendDetail.setStatus(status);
        sendDetail.setSendCompleteTime(sendCompleteTime);
        sendDetail.setRemark(remark);
        sendDetail.setRequestId(requestId);
        groupSendDetailMapper.updateByPrimaryKeySelective(sendDetail);
    }

    /**
     * Shortens a message for the remark. Null or empty input gives an empty remark. A message
     * containing "errMsg" keeps only the text before its first occurrence, with no length cap; for
     * example, "timeout errMsg: x" gives "timeout ". Any other message is cut to its first 100
     * characters.
     */
    private String splitLongString(String msg) {
        if (StringUtils.isEmpty(msg)) {
            return "";
        }
        if (msg.contains("errMsg")) {
            return msg.split("errMsg")[0];
        }
        return StringUtils.substring(msg, 0, 100);
    }
}
