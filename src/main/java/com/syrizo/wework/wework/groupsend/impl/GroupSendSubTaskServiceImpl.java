/*
 * Replaces the subtasks of a group-send task inside one transaction. The task's existing subtasks
 * are logically deleted under the operator's id, then up to two new ones are inserted, one for
 * contacts and one for chat rooms. A subtask is created when its target set is non-empty, or when
 * the task type is the matching dynamic QR code type, in which case the set may be null. Only the
 * target count is stored, not the targets themselves. If neither subtask is created the method
 * throws, and the delete rolls back.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.groupsend.GroupSendSubTaskService;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GroupSendSubTaskServiceImpl implements GroupSendSubTaskService {


    private static final Logger log = LoggerFactory.getLogger(GroupSendSubTaskServiceImpl.class);
    @Autowired
    MessageGroupSendSubtaskMapper groupSendSubtaskMapper;
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<Long> deleteAndAdd(AddOrModReq req, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatroomSets, CurrentUserInfo currentUserInfo) {
        log.info("deleteAndAdd with taskId={},operatorId={}", req.getTaskId(), currentUserInfo.getId());
        groupSendSubtaskMapper.logicDeleteByTaskIds(Lists.newArrayList(req.getTaskId()), currentUserInfo.getId());
        // The max is read after the delete, and both new subtasks get the same order of max + 1.
        int max = groupSendSubtaskMapper.queryMaxSubTaskOrder(req.getTaskId());
        // Index 0 holds the contact subtask id and index 1 the chat-room one; -1 stays in a slot
        // where nothing was inserted.
        List<Long> result = Lists.newArrayList(-1L, -1L);
        boolean change = false;
        if (req.getFkType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() ||
                CollectionUtils.isNotEmpty(contactSets)) {
            Long contactSubTaskId = addSendSubtask(req, contactSets, currentUserInfo, max, GroupSendContentType.CONTACT);
            result.set(0, contactSubTaskId);
            change = true;
        }
        if (req.getFkType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue() ||
                CollectionUtils.isNotEmpty(chatroomSets)) {
            Long chatroomSubTaskId = addSendSubtask(req, chatroomSets, currentUserInfo, max, GroupSendContentType.CHAT_ROOM);
            result.set(1, chatroomSubTaskId);
            change = true;
        }
        // Throwing here undoes the logical delete, since rollbackFor covers every Exception.
        if (!change) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有发送对象或发送条件");
        }
        return result;
    }

    private Long addSendSubtask(AddOrModReq req, Set<WeworkAndTargetIdDto> senderTargetDtos,
                                CurrentUserInfo currentUserInfo, int max, GroupSendContentType contentType) {
        // A null set gives -1 and any other set gives its size. Example: a chat-room QR code task
        // with chatroomSets null gets -1, which becomes status TO_BE_QUERY; a set of 5 targets
        // gives 5 and TO_BE_SEND.
        int receiveCount = senderTargetDtos == null ? -1 : senderTargetDtos.size() == 0 ? 0 : senderTargetDtos.size();
        String content = null;
        try {
            // The request content is stored as a JSON string, serialized once per subtask, so both
            // subtasks carry the same text.
            content = JacksonUtils.getInstance().writeValueAsString(req.getContent());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        MessageGroupSendSubtask subtask = buildMessageGroupSendSubtask(req.getTaskId(), currentUserInfo.getCorpId(),
                req.getCondition(), receiveCount, req.getPeopleCountReach(),
                max + 1, content, req.getSendTime(), currentUserInfo.getId(), contentType, req.getDeadlineTime());
        groupSendSubtaskMapper.insert(subtask);
        // The id is read from the entity after insert, so it is non-null only if the mapper writes
        // the generated key back into it.
        return subtask.getId();
    }

    MessageGroupSendSubtask buildMessageGroupSendSubtask(Long taskId, String corpId, String condition, Integer receiveCount,
                                                         Integer peopleCountTrigger, int order, String content, Date sendTime,
                                                         Long operatorId, GroupSendContentType contentType, Date deadline) {
        Date now = new Date();
        MessageGroupSendSubtask subtask = new MessageGroupSendSubtask();
        subtask.setTaskId(taskId);
        subtask.setContent(content);
        subtask.setContentType(contentType.getValue());
        subtask.setCondition(condition);
        subtask.setCorpId(corpId);
        // A null people-count trigger is stored as -1 and a null receiveCount as 0.
        subtask.setPeopleCountTrigger(peopleCountTrigger == null ? -1 : peopleCountTrigger);
        subtask.setReceiveCount(receiveCount == null ? 0 : receiveCount);
        subtask.setSubtaskOrder(order);
        subtask.setSendTime(sendTime);
        // Only a receive count of exactly -1, meaning no target set was given, yields TO_BE_QUERY;
        // zero targets still yield TO_BE_SEND.
        SendStatus sendStatus = receiveCount == -1 ? SendStatus.TO_BE_QUERY : SendStatus.TO_BE_SEND;
        subtask.setSendStatus(sendStatus.getValue());
        subtask.setUpdateBy(operatorId);
        subtask.setUpdateTime(now);
        subtask.setCreateBy(operatorId);
        subtask.setCreateTime(now);
        subtask.setDeadline(deadline);
        subtask.setIsDeleted(0);
        // finalTrigger starts at 0, the value calcSubSendStatus compares against the
        // deadline-trigger value for chat-room QR code subtasks.
        subtask.setFinalTrigger(0);
        return subtask;
    }
}
