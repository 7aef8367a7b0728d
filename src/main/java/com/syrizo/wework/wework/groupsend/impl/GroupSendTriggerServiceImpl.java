/*
 * Reacts to a chat room reaching a given member count by moving group-send detail rows into a
 * sendable or failed state. triggerByPeopleCount runs two independent passes.
 * triggerNoFkTaskDetail updates the detail rows the mapper returns for the room, in batches of 50.
 * dealWithMarketing matches candidate trigger rows against each subtask's parsed marketing
 * condition, then revives existing details or builds new ones. New details get a robot sender from
 * GroupSendService and are batch inserted. In both passes a task whose status is BANED turns its
 * detail into FAILED with the remark "任务禁止".
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.google.common.collect.Lists;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dal.marketing.dto.TriggerDto;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomMapper;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.wework.dto.request.groupsend.MarketingCondition;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendService;
import com.syrizo.wework.wework.groupsend.GroupSendTriggerService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupSendTriggerServiceImpl implements GroupSendTriggerService {
    private static final Logger log = LoggerFactory.getLogger(GroupSendTriggerServiceImpl.class);

    /**
     * Used only by the non-marketing pass; messageGroupSendDetailMapper below has the same type
     * and serves the marketing pass.
     */
    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;

    @Autowired
    MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    MessageGroupSendTaskMapper messageGroupSendTaskMapper;

    @Autowired
    MessageGroupSendSubtaskMapper messageGroupSendSubtaskMapper;

    @Autowired
    MessageGroupSendDetailMapper messageGroupSendDetailMapper;

    @Autowired
    GroupSendService groupSendService;

    @Autowired
    WeworkChatRoomMapper chatRoomMapper;
    
    ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * 群发达到多少人驱动
     */
    @Override
    public void triggerByPeopleCount(String chatRoomId, int num) {
        log.info("triggerByPeopleCount with chatRoomId={},num={}", chatRoomId, num);
        // Each pass has its own try block, so an exception in the first is logged and the
        // marketing pass still runs; no exception reaches the caller.
        try {
            // 处理不关联f客
            this.triggerNoFkTaskDetail(chatRoomId, num);
        } catch (Exception e) {
            log.error("驱动不关联活码群发异常", e);
        }
        try {
            // 处理活码
            this.dealWithMarketing(chatRoomId, num);
        } catch (Exception e) {
            log.error("驱动活码群发异常", e);
        }

    }

    // 处理群活码
    private void dealWithMarketing(String chatRoomId, int num) {
        log.info("dealWithMarketing with chatRoomId={},num={}", chatRoomId, num);
        // Each trigger row carries the send task id, bizId, plan group id and create time that the
        // subtask checks below read.
        List<TriggerDto> triggerDtos = this.marketChatRoomMapper.queryCandidateSendTask(chatRoomId);
        if (CollectionUtils.isEmpty(triggerDtos)) {
            return;
        }
        // Grouping by task id lets each subtask visit only the trigger rows of its own task.
        Map<Long, List<TriggerDto>> taskId2TriggerDtos = triggerDtos.stream()
                .collect(Collectors.groupingBy(dto -> dto.getSendTaskId()));
        Set<Long> taskIds = triggerDtos.stream().map(dto -> dto.getSendTaskId()).collect(Collectors.toSet());
        List<MessageGroupSendDetail> newDetails = Lists.newArrayList();
        List<MessageGroupSendTask> tasks = this.messageGroupSendTaskMapper.queryByIds(taskIds);
        // Collectors.toMap throws IllegalStateException on a duplicate task id;
        // triggerByPeopleCount catches and logs it, so the whole marketing pass is abandoned.
        Map<Long, TaskStatus> taskId2taskStatus = tasks.stream().collect(Collectors.toMap(task -> task.getId(), task -> TaskStatus.getType(task.getTaskStatus())));
        List<MessageGroupSendSubtask> all = this.messageGroupSendSubtaskMapper.queryListByTaskIds(taskIds);
        if (CollectionUtils.isEmpty(all)) {
            return;
        }
        // A lambda cannot assign a local, so the holder collects the bizId of the last trigger row
        // visited across all subtasks; that single bizId drives the robot lookup at the end.
        AtomicReference<Long> bizId = new AtomicReference<>();
        // Inside this lambda, return only ends the current subtask and moves on to the next one.
        all.forEach(subtask -> {
            if (subtask.getContentType() == GroupSendContentType.CONTACT.getValue()) {
                return;
            }
            MarketingCondition marketingCondition = null;
            try {
                // On a parse failure the stack trace is printed and the condition stays null, so
                // the check below skips the subtask.
                marketingCondition = JacksonUtils.getInstance().readValue(subtask.getCondition(), MarketingCondition.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (marketingCondition == null) {
                log.info("marketingCondition is null");
                return;
            }
            // Only chat-room dynamic QR code plans continue; any other plan type skips the
            // subtask.
            if (marketingCondition.getType() != MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()) {
                log.info("过滤条件不是群，exit");
                return;
            }
            List<TriggerDto> subList = taskId2TriggerDtos.get(subtask.getTaskId());
            for (TriggerDto triggerDto : subList) {
                bizId.set(triggerDto.getBizId());
                // An empty selected-group list means any plan group qualifies.
                if (CollectionUtils.isNotEmpty(marketingCondition.getSelectedGroup())
                        && !marketingCondition.getSelectedGroup().contains(triggerDto.getPlanGroupId())) {
                    log.info("群不再所选分组内");
                    // This skips only the current trigger row; the remaining trigger rows of
                    // that subtask are still checked.
                    continue;
                }
                // The window applies only when both bounds are set. A create time outside the
                // bounds, checked with strict before and after, ends the whole subtask through
                // return, unlike a group mismatch, which only skips the current row.
                if(marketingCondition.getCreateGroupEndTime()!=null && marketingCondition.getCreateGroupStartTime() != null
                        && (triggerDto.getCreateTime().after(marketingCondition.getCreateGroupEndTime())||triggerDto.getCreateTime().before(marketingCondition.getCreateGroupStartTime()))){
                    log.info("建群时间不能驱动群发");
                    return;
                }
                //群人数不够tasksend不发送，不发detail
                if (subtask.getPeopleCountTrigger() == null || subtask.getPeopleCountTrigger() <= 0) {
                    log.info("群发无需群人数,不能驱动,taskId={},chatRoomId={}", subtask.getTaskId(), chatRoomId);
                    return;
                }
                // A strict comparison, so an equal count triggers: with a threshold of 50, num 49
                // returns here and num 50 goes on.
                if (subtask.getPeopleCountTrigger() > num) {
                    log.info("群人数无法驱动群发,taskId={},chatRoomId={},num={},peopleCountTrigger={}", subtask.getTaskId(), chatRoomId, num, subtask.getPeopleCountTrigger());
                    return;
                }
                // A task that queryByIds did not return maps to null, which is not BANED, so its
                // detail becomes TO_BE_SEND.
                TaskStatus taskStatus = taskId2taskStatus.get(triggerDto.getSendTaskId());
                // At most one detail per subtask and room is expected, so the lookup checks
                // whether this room was already recorded.
                MessageGroupSendDetail detail = messageGroupSendDetailMapper.queryDetail(subtask.getId(), chatRoomId);
                if (detail == null) {
                    Date now = new Date();
                    MessageGroupSendDetail item = new MessageGroupSendDetail();
                    item.setSendTime(now);
                    item.setIsDeleted(0);
                    item.setReceiveType(GroupSendContentType.CHAT_ROOM.getValue());
                    item.setCreateTime(now);
                    item.setReceiveId(chatRoomId);
                    item.setUpdateTime(now);
                    if (TaskStatus.BANED.equals(taskStatus)) {
                        item.setStatus(SendStatus.FAILED.getValue());
                        item.setRemark("任务禁止");
                    } else {
                        item.setStatus(SendStatus.TO_BE_SEND.getValue());
                    }
                    item.setSubtaskId(subtask.getId());
                    item.setCreateBy(-1L);
                    item.setUpdateBy(-1L);
                    newDetails.add(item);
                    // The break keeps new details to one per subtask, even when several trigger
                    // rows of the task match.
                    break;
                } else {
                    // Only a detail whose status is -1 is changed; other statuses stay as they
                    // are. After the first update the status is no longer -1, so later trigger
                    // rows of the same subtask do not touch it again.
                    if (detail.getStatus() == -1) {
                        if (TaskStatus.BANED.equals(taskStatus)) {
                            detail.setStatus(SendStatus.FAILED.getValue());
                            detail.setRemark("任务禁止");
                        } else {
                            detail.setStatus(SendStatus.TO_BE_SEND.getValue());
                        }
                        messageGroupSendDetailMapper.updateByPrimaryKey(detail);
                        log.info("驱动修改{}->{}群发状态为{},remark={}", detail.getSendWeworkId(), detail.getReceiveId(), detail.getStatus(), detail.getRemark());
                    }
                }
            }

        });

        // The robot lookup runs only when new details exist. It covers just this room and uses the
        // last recorded bizId.
        if (CollectionUtils.isNotEmpty(newDetails) && bizId.get() != null) {
            Map<String, String> suitableCandidate = groupSendService.findSuitableChatRoomRobotSender(Lists.newArrayList(chatRoomId), bizId.get());
            List<MessageGroupSendDetail> result = Lists.newArrayList();
            for(MessageGroupSendDetail newDetail: newDetails) {
                String robotId = suitableCandidate.get(newDetail.getReceiveId());
                // A detail with no robot is not inserted, so on the next trigger queryDetail finds
                // nothing and builds it again.
                if (StringUtils.isEmpty(robotId)) {
                    log.error("robotId is empty, no robot can send chatRoom msg,it should not be appear, chatRoomId={}", newDetail.getReceiveId());
                    continue;
                }

                newDetail.setSendWeworkId(robotId);
                result.add(newDetail);

                log.info("驱动群人数群发:{}->{}", newDetail.getSendWeworkId(), newDetail.getReceiveId());
            }

            //这个存详情
            if(CollectionUtils.isNotEmpty(result)) {
                // Only details that received a robot are written, all in one batch insert.
                this.messageGroupSendDetailMapper.batchInsert(result);
            }
        }

    }

    // 处理不关联客户
    private void triggerNoFkTaskDetail(String chatRoomId, int num) {
        log.info("triggerNoFkTaskDetail with chatRoomId={},num={}", chatRoomId, num);
        // The mapper returns detail ids mapped to their task ids; the selection by room and count
        // happens inside the query.
        Map<Long, Long> detailId2TaskIds = groupSendDetailMapper.queryNeedSendChatRoom(chatRoomId, num);
        if (MapUtils.isEmpty(detailId2TaskIds)) {
            return;
        }
        // The distinct task ids let each task's status be loaded once for all its details.
        Set<Long> taskIds = detailId2TaskIds.values().stream().collect(Collectors.toSet());
        List<MessageGroupSendTask> tasks = this.messageGroupSendTaskMapper.queryByIds(taskIds);
        Map<Long, TaskStatus> taskId2taskStatus = tasks.stream().collect(Collectors.toMap(task -> task.getId(), task -> TaskStatus.getType(task.getTaskStatus())));
        List<Long> detailIds = Lists.newArrayList(detailId2TaskIds.keySet());
        // Updates go in chunks of 50 ids: for example, 120 ids become chunks of 50, 50 and 20, and
        // each chunk makes at most two update calls.
        List<List<Long>> partitionList = Lists.partition(detailIds, 50);
        partitionList.forEach(sub -> {
            List<Long> tobeSendList = Lists.newArrayList();
            List<Long> failList = Lists.newArrayList();
            sub.forEach(detailId -> {
                Long taskId = detailId2TaskIds.get(detailId);
                TaskStatus taskStatus = taskId2taskStatus.get(taskId);
                // Only BANED goes to the fail list; a missing task status falls through to the
                // sendable list.
                if (TaskStatus.BANED.equals(taskStatus)) {
                    failList.add(detailId);
                } else {
                    tobeSendList.add(detailId);
                }
            });
            // Both updates in a chunk share one timestamp; the sendable update passes a null
            // remark, the failed one passes the ban remark.
            Date now = new Date();
            if (CollectionUtils.isNotEmpty(tobeSendList)) {
                groupSendDetailMapper.updateStatusByIds(tobeSendList, SendStatus.TO_BE_SEND.getValue(), now, null);
            }
            if (CollectionUtils.isNotEmpty(failList)) {
                groupSendDetailMapper.updateStatusByIds(failList, SendStatus.FAILED.getValue(), now, "任务禁止");
            }
        });

    }
}
