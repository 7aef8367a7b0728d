/*
 * Writes per-recipient detail rows for group-send subtasks through the detail, subtask and task
 * mappers. deleteAndAddNewDetails covers a whole task: it first clears rows with
 * deleteNotSendSucessByTaskId, turns chat-room and contact pairs into rows, drops pairs already
 * sent, and batch-inserts the rest under the contact or chat-room subtask. addNewDetails covers
 * one subtask and only appends pairs of that subtask's content type that have no row yet. Both
 * methods write new rows as FAILED with a fixed remark, instead of TO_BE_SEND, when the owning
 * task's status is BANED.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.syrizo.wework.dal.groupsend.dto.GroupSendTaskStatus;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.wework.dto.MessageSendDto;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendDetailService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupSendDetailServiceImpl implements GroupSendDetailService {

    private static final Logger log = LoggerFactory.getLogger(GroupSendDetailServiceImpl.class);

    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;

    @Autowired
    MessageGroupSendSubtaskMapper groupSendSubtaskMapper;

    @Autowired
    MessageGroupSendTaskMapper groupSendTaskMapper;

    /**
     * Needs non-null groupSend and currentUserInfo, since both are dereferenced in the log call.
     * Needs an existing task for groupSend's task id and a subTaskIds list with at least two
     * entries whenever any row is written. Null target sets are treated as empty.
     */
    @Override
    public void deleteAndAddNewDetails(AddOrModReq groupSend, List<Long> subTaskIds, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatRoomSets, CurrentUserInfo currentUserInfo) {
        log.info("deleteAndAddNewDetails with taskId={},subTaskIds={},operatorId={}", groupSend.getTaskId(), subTaskIds, currentUserInfo.getId());

        // Replacing null with an empty set lets both loops below run zero times instead of
        // throwing.
        if (contactSets == null) {
            contactSets = Sets.newHashSet();
        }
        if (chatRoomSets == null) {
            chatRoomSets = Sets.newHashSet();
        }

        //1. 删除任务下未发送成功的明细
        groupSendDetailMapper.deleteNotSendSucessByTaskId(groupSend.getTaskId());

        // A missing task, or a null task status, throws NullPointerException at the status
        // comparison. A BANED task still gets rows, but each one is written as already failed.
        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(groupSend.getTaskId());
        //2.重新创建细化任务
        boolean isFail = false;
        if (task.getTaskStatus().equals(TaskStatus.BANED.getValue())) {
            isFail = true;
        }

        // Whether equal pairs collapse in this set depends on MessageSendDto's equals; the receive
        // type is recorded so buildMessageGroupSendDetail can pick the subtask.
        Set<MessageSendDto> messageSendDtos = new HashSet<>();
        for (WeworkAndTargetIdDto chatRoomDto : chatRoomSets) {
            MessageSendDto messageSendDto = new MessageSendDto();
            messageSendDto.setSendId(chatRoomDto.getRobotWeworkId());
            messageSendDto.setReceiveId(chatRoomDto.getTargetId());
            messageSendDto.setType(GroupSendContentType.CHAT_ROOM.getValue());
            messageSendDtos.add(messageSendDto);
        }
        for (WeworkAndTargetIdDto contactDto : contactSets) {
            MessageSendDto messageSendDto = new MessageSendDto();
            messageSendDto.setSendId(contactDto.getRobotWeworkId());
            messageSendDto.setReceiveId(contactDto.getTargetId());
            messageSendDto.setType(GroupSendContentType.CONTACT.getValue());
            messageSendDtos.add(messageSendDto);
        }

        //3.去掉 过去已经发送过的
        Set<MessageGroupSendDetail> haveSend = groupSendDetailMapper.queryHaveSend(groupSend.getTaskId());
        // StringUtils.join on an array concatenates the elements with no separator, and null
        // elements become empty strings. For example, sender w1 and receiver r2 give the key
        // w1r2$$. The receive type is not part of the key.
        Set<String> sendWeworkIdAndReceivedIds = haveSend.stream().map(a -> StringUtils.join(new String[]{a.getSendWeworkId(), a.getReceiveId(), "$$"})).collect(Collectors.toSet());

        // Keeps only pairs whose key is absent from haveSend, so a sender/receiver pair already
        // sent under this task is not written again, whichever kind it was.
        messageSendDtos = messageSendDtos.stream().filter(a -> !sendWeworkIdAndReceivedIds.contains(StringUtils.join(new String[]{a.getSendId(), a.getReceiveId(), "$$"}))).collect(Collectors.toSet());

        List<MessageGroupSendDetail> messageGroupSendDetailList = Lists.newArrayListWithExpectedSize(messageSendDtos.size());
        // A lambda can only capture effectively final locals, hence this copy of isFail.
        boolean finalIsFail = isFail;
        messageSendDtos.forEach(messageSendDto -> {
            // subTaskIds.get(0) and get(1) are evaluated once per row, so a list shorter than two
            // throws IndexOutOfBoundsException as soon as any row exists, even if only one kind of
            // target is present.
            MessageGroupSendDetail messageGroupSendDetail = buildMessageGroupSendDetail(currentUserInfo.getId(), groupSend.getSendTime(), SendStatus.TO_BE_SEND, subTaskIds.get(0), subTaskIds.get(1), messageSendDto, finalIsFail);
            messageGroupSendDetailList.add(messageGroupSendDetail);
        });
        if (CollectionUtils.isNotEmpty(messageGroupSendDetailList)) {
            // Inserts in chunks of 100. For example, 250 rows become three batchInsert calls of
            // 100, 100 and 50. Lists.partition returns consecutive views of the list, not copies.
            List<List<MessageGroupSendDetail>> subList = Lists.partition(messageGroupSendDetailList, 100);
            subList.forEach(list -> {
                groupSendDetailMapper.batchInsert(list);
            });

        }
    }

    /**
     * Builds one unsaved row. Chat-room pairs go to chatroomLogId and any other type to
     * contactLogId. A null sendTime becomes the current time. Creator and updater are both userId,
     * with identical create and update timestamps.
     */
    private MessageGroupSendDetail buildMessageGroupSendDetail(Long userId, Date sendTime, SendStatus sendStatus,
                                                               Long contactLogId, Long chatroomLogId, MessageSendDto messageSendDto, boolean isFail) {
        MessageGroupSendDetail messageGroupSendDetail = new MessageGroupSendDetail();
        if (messageSendDto.getType() == GroupSendContentType.CHAT_ROOM.getValue()) {
            messageGroupSendDetail.setSubtaskId(chatroomLogId);
        } else {
            messageGroupSendDetail.setSubtaskId(contactLogId);
        }
        messageGroupSendDetail.setSendWeworkId(messageSendDto.getSendId());
        messageGroupSendDetail.setReceiveId(messageSendDto.getReceiveId());
        messageGroupSendDetail.setSendTime(sendTime == null ? new Date() : sendTime);
        // isFail overrides the sendStatus argument, so every row of a banned task is FAILED and
        // carries the fixed remark.
        if (isFail) {
            messageGroupSendDetail.setStatus(SendStatus.FAILED.getValue());
            messageGroupSendDetail.setRemark("任务禁止");
        } else {
            messageGroupSendDetail.setStatus(sendStatus.getValue());
        }

        messageGroupSendDetail.setIsDeleted(0);
        messageGroupSendDetail.setCreateBy(userId);
        Date now = new Date();
        messageGroupSendDetail.setCreateTime(now);
        messageGroupSendDetail.setUpdateBy(userId);
        messageGroupSendDetail.setUpdateTime(now);
        messageGroupSendDetail.setReceiveType(messageSendDto.getType());
        return messageGroupSendDetail;
    }

    /**
     * Returns without writing when subTaskId has no subtask row. Candidates are only the pairs
     * from the set matching the subtask's content type, keyed as robot#target; a candidate is
     * skipped if this subtask already has a detail with the same key. Existing rows are left
     * untouched. New rows use -1 as creator and updater and the current time as send time.
     */
    @Override
    public void addNewDetails(Long subTaskId, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatRoomSets) {
        log.info("addNewDetails with subTaskId={}, contactSets={},chatroomSets={},", subTaskId, contactSets, chatRoomSets);
        MessageGroupSendSubtask groupSendSubtask = groupSendSubtaskMapper.selectByPrimaryKey(subTaskId);
        if (groupSendSubtask == null) {
            return;
        }

        List<GroupSendTaskStatus> groupSendTaskStatuses = groupSendSubtaskMapper.queryTaskStatusBySubTaskIds(Lists.newArrayList(subTaskId));
        // With one subtask id queried, taskStatus is null when no row comes back; Collectors.toMap
        // throws NullPointerException if TaskStatus.getType yields null, because it rejects null
        // values.
        Map<Long, TaskStatus> subTaskId2TaskStatus = groupSendTaskStatuses.stream().collect(Collectors.toMap(a -> a.getSubTaskId(), a -> TaskStatus.getType(a.getTaskStatus())));
        TaskStatus taskStatus = subTaskId2TaskStatus.get(subTaskId);

        List<MessageGroupSendDetail> details = groupSendDetailMapper.queryDetailIds(subTaskId);
        // Builds keys with String.format, so sender w1 and receiver room9 give w1#room9, and a
        // null part renders as the text null.
        Set<String> haveGen = details.stream().map(a -> String.format("%s#%s", a.getSendWeworkId(), a.getReceiveId())).collect(Collectors.toSet());
        Set<String> remains = Sets.newHashSet();
        // getContentType().intValue() throws on a null content type. Only the set of the subtask's
        // own type contributes; a CHAT_ROOM subtask ignores contactSets entirely, and a type that
        // is neither leaves remains empty, so nothing is written.
        if (groupSendSubtask.getContentType().intValue() == GroupSendContentType.CHAT_ROOM.getValue() && CollectionUtils.isNotEmpty(chatRoomSets)) {
            Set<String> all = chatRoomSets.stream().map(a -> String.format("%s#%s", a.getRobotWeworkId(), a.getTargetId())).collect(Collectors.toSet());
            all.removeAll(haveGen);
            remains.addAll(all);
        }
        if (groupSendSubtask.getContentType().intValue() == GroupSendContentType.CONTACT.getValue() && CollectionUtils.isNotEmpty(contactSets)) {
            Set<String> all = contactSets.stream().map(a -> String.format("%s#%s", a.getRobotWeworkId(), a.getTargetId())).collect(Collectors.toSet());
            all.removeAll(haveGen);
            remains.addAll(all);
        }

        // Both kinds are merged only to find the DTOs behind each remaining key; remains already
        // limits output to the subtask's type.
        Set<WeworkAndTargetIdDto> allSets = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(contactSets)) {
            allSets.addAll(contactSets);
        }
        if (CollectionUtils.isNotEmpty(chatRoomSets)) {
            allSets.addAll(chatRoomSets);
        }

        Date now = new Date();
        List<MessageGroupSendDetail> groupSendDetails = Lists.newArrayList();
        for (WeworkAndTargetIdDto item : allSets) {
            String key = String.format("%s#%s", item.getRobotWeworkId(), item.getTargetId());
            if (remains.contains(key)) {
                MessageGroupSendDetail detail = new MessageGroupSendDetail();
                detail.setSendWeworkId(item.getRobotWeworkId());
                // Records -1 as creator and updater, whereas deleteAndAddNewDetails records the
                // operator's id.
                detail.setUpdateBy(-1L);
                detail.setCreateBy(-1L);
                detail.setSubtaskId(subTaskId);
                // The equals call on the constant tolerates a null taskStatus, so a subtask whose
                // task status was not found gets TO_BE_SEND rows.
                if (TaskStatus.BANED.equals(taskStatus)) {
                    detail.setStatus(SendStatus.FAILED.getValue());
                    detail.setRemark("任务禁止");
                } else {
                    detail.setStatus(SendStatus.TO_BE_SEND.getValue());

                }
                detail.setUpdateTime(now);
                detail.setReceiveId(item.getTargetId());

                detail.setCreateTime(now);
                // The receive type comes from the subtask, which matches every candidate because
                // of the type filter above.
                detail.setReceiveType(groupSendSubtask.getContentType());
                detail.setSendTime(now);
                detail.setIsDeleted(0);
                groupSendDetails.add(detail);
            }
        }

        // All rows go in one batchInsert call, without the 100-row chunking used in
        // deleteAndAddNewDetails.
        if (CollectionUtils.isNotEmpty(groupSendDetails)) {
            groupSendDetailMapper.batchInsert(groupSendDetails);
        }
    }
}
