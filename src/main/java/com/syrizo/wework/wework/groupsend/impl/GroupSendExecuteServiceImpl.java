/*
 * Runs the scheduled group-send pipeline and its manual retries. Pending detail rows are loaded by
 * sender account, filtered by deadline, sender online state, zombie contacts and daily per-sender
 * quotas, then turned into one queued job per sender and task, with one runnable per detail. Each
 * runnable re-checks the disable window, the deadline and the stored status, marks the detail
 * SENDING and calls the batch push service. It then maps the push result code back onto the
 * detail's status and remark. Condition-based sub-tasks get their detail rows built here first,
 * and retry entry points reset failed or single details to TO_BE_SEND so that a later scheduled
 * run picks them up.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.DateUtil;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.groupsend.dto.DetailDto;
import com.syrizo.wework.dal.groupsend.dto.FkSendDto;
import com.syrizo.wework.dal.groupsend.dto.GroupSendTaskStatus;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtaskCriteria;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.MessageService;
import com.syrizo.wework.link.service.push.request.BaseSendReq;
import com.syrizo.wework.link.service.push.request.BatchPushMessageReq;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.SendMessageDto;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.msg.common.service.WeworkOperateService;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.exec.ITaskRunnable;
import com.syrizo.wework.msg.common.utils.exec.TaskJob;
import com.syrizo.wework.msg.common.utils.exec.TaskJobExecutor;
import com.syrizo.wework.msg.common.utils.exec.TaskJobRun;
import com.syrizo.wework.msg.common.utils.exec.TaskJobType;
import com.syrizo.wework.system.dto.response.SettingListRespDto;
import com.syrizo.wework.system.service.SettingService;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.QueryContactLabelDto;
import com.syrizo.wework.wework.dto.request.groupsend.MarketingCondition;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendRequestDto;
import com.syrizo.wework.wework.dto.response.groupsend.SendRetryReqDto;
import com.syrizo.wework.wework.dto.response.groupsend.SendTargetDto;
import com.syrizo.wework.wework.enums.FinalTrigger;
import com.syrizo.wework.wework.enums.FriendshipEnum;
import com.syrizo.wework.wework.enums.MessageSendRetryType;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendDetailService;
import com.syrizo.wework.wework.groupsend.GroupSendExecuteService;
import com.syrizo.wework.wework.groupsend.GroupSendFkBizService;
import com.syrizo.wework.wework.groupsend.GroupSendService;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;
import com.syrizo.wework.wework.service.WeworkContactService;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GroupSendExecuteServiceImpl implements GroupSendExecuteService {
    private static final Logger log = LoggerFactory.getLogger(GroupSendExecuteServiceImpl.class);

    /**
     * String-typed Redis template; it is read only in checkTaskDisable, where a hash holds
     * per-task disable windows as strings.
     */
    @Qualifier("stringRedisTemplate")
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Injected String bean used as the Redis hash key under which each task id maps to its disable
     * window.
     */
    @Autowired
    String getGroupSendTaskKey;

    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;

    @Autowired
    MessageService messageService;

    @Autowired
    UcUserService userService;

    @Autowired
    GroupSendStatusService groupSendStatusService;

    @Autowired
    WeworkOperateService weworkOperateService;

    @Autowired
    WeworkContactMapper weworkContactMapper;

    @Autowired
    MessageGroupSendSubtaskMapper groupSendSubtaskMapper;

    @Autowired
    MessageGroupSendTaskMapper groupSendTaskMapper;

    @Autowired
    GroupSendFkBizService groupSendFkBizService;
    @Autowired
    GroupSendService groupSendService;
    @Autowired
    GroupSendDetailService groupSendDetailService;

    @Autowired
    WeworkChatRoomRelationMapper  weworkChatRoomRelationMapper;
    @Autowired
    WeworkContactService weworkContactService;

    @Autowired
    SettingService settingService;

    /**
     * Remarks written into a detail row when it is marked FAILED or re-queued; each is stored as
     * the reason shown for that detail.
     */
    private static final String MOMENTS_RECEIVE_NAME = "朋友圈";

    private static final String CHAT_ROOM_SUFFIX = "@chatroom";

    private static final String BANED_FAIL_REMARK = "设定发送时间为任务被禁用期间";

    private static final String TIMEOUT_FAIL_REMARK = "任务超时";

    private static final String NOT_MANAGER_FAIL_REMARK = "无管理企微号在该群中";

    private static final String NOT_IN_CHATROOM_REMARK = "不在群内";

    private static final String BLACK_LIST_FAIL_REMARK = "联系人在系统黑名单中，取消发送";

    private static final String ZOMBIE_FANS_FAIL_REMARK = "联系人是僵尸粉，取消发送";

    private static final String NOT_FRIEND_REMARK = "联系人非好友，取消发送";

    private static final String EXCEED_LIMIT_FAIL_REMARK = "超出每天群发消息限额";

    private static final String NOT_ONLINE_FAIL_REMARK = "企微不在线";

    private static final String NO_MANAGE_WEWORK_IN_CHATROOM = "无绑定或管理的企微号在群中";

    private static final String EXCEED_DEADLINE = "超过终止发送时间,停止发送";


    /**
     * Builds the same push requests as the scheduled run, from the same chunked detail query and
     * content map. It applies none of the deadline, online, zombie or quota filters, writes no
     * status and only prints the requests.
     */
    public void test() {
        List<String> weworkIds = groupSendDetailMapper.queryNeedSendWeworkIds();
        if(CollectionUtils.isEmpty(weworkIds)) {
            log.info("没有要群发的企微号");
            return;
        }
        List<DetailDto> groupSendDetailList = Lists.newArrayList();
        // Sender ids are queried in chunks of three, so five senders mean two detail queries: one
        // for three senders and one for two.
        List<List<String>> partitionList = Lists.partition(weworkIds, 3);
        for(List<String> subList : partitionList) {
            List<DetailDto> temResult = groupSendDetailMapper.queryWeworkNeedSendDetail(subList);
            groupSendDetailList.addAll(temResult);
        }
        List<BaseSendReq> baseSendDtos = Lists.newArrayList();
        Map<Long, String> idContentMap = queryContentMap(groupSendDetailList);
        for(DetailDto detailDto : groupSendDetailList) {
            String content = idContentMap.get(detailDto.getSubtaskId());
            List<UniformMsgDto> groupMessageConentDtos = JSON.parseArray(content, UniformMsgDto.class);
            List<SendMessageDto> sendMessageDtos = buildMessage(groupMessageConentDtos, detailDto.getSendWeworkId(), detailDto.getReceiveId(), detailDto);
            for(SendMessageDto sendMessageDto : sendMessageDtos) {
                baseSendDtos.add(sendMessageDto.convert2BaseSendReq());
            }
        }
        System.out.println(baseSendDtos);
    }

    @Override
    public void executeSendTaskWithTime() {
        log.info("executeSendTaskWithTime start");
        //定时执行，取出要发送的数据，进行发送
        List<String> weworkIds = groupSendDetailMapper.queryNeedSendWeworkIds();
        if(CollectionUtils.isEmpty(weworkIds)) {
            log.info("没有要群发的企微号");
            return;
        }
        List<DetailDto> groupSendDetailList = Lists.newArrayList();
        List<List<String>> partitionList = Lists.partition(weworkIds, 3);
        for(List<String> subList : partitionList) {
            List<DetailDto> temResult = groupSendDetailMapper.queryWeworkNeedSendDetail(subList);
            groupSendDetailList.addAll(temResult);
        }
        if (CollectionUtils.isEmpty(groupSendDetailList)) {
            log.info("没有要群发的消息");
            return;
        }
        // Collected before any filtering, so sub-tasks whose details were all filtered out as
        // failed still get their status refreshed.
        List<Long> subTaskIds = groupSendDetailList.stream().map(item -> item.getSubtaskId()).distinct().collect(Collectors.toList());
        //过滤超越终止时间的消息
        groupSendDetailList = exceedDeadline(groupSendDetailList);
        //过滤掉离线用户的信息
        updateOfflineWechatMessageSendStatus(groupSendDetailList);
        //过滤僵尸粉
        filterZombieFans(groupSendDetailList);
        //过滤超频信息
        groupSendDetailList = filterOverLimit(groupSendDetailList);

        //刷新子任务及任务状态
        groupSendStatusService.freshSubTaskStatus(subTaskIds, Lists.newArrayList(SendStatus.TO_BE_SEND.getValue(), SendStatus.SENDING.getValue()));
        // Called with the filtered list, which may already be empty. The empty check comes after
        // this call so that statuses are still updated when nothing is left to send.
        groupSendStatusService.updateSubTaskAndTaskStatus(groupSendDetailList);

        if(CollectionUtils.isEmpty(groupSendDetailList)) {
            log.info("没有要发送的消息，exit");
            return;
        }

        //查询消息内容
        Map<Long, String> idContentMap = queryContentMap(groupSendDetailList);

        sendMessage(groupSendDetailList, idContentMap);
        log.info("executeSendTaskWithTime end");
    }

    /**
     * Removes details that would push a sender past the per-business daily limit, writes them as
     * FAILED with EXCEED_LIMIT_FAIL_REMARK in batches of 50, and returns a new list of the rest.
     * Contacts and chat rooms are counted against separate limits, and both passes add to one
     * shared id set. An empty input returns a new empty list without any queries.
     */
    private List<DetailDto> filterOverLimit(List<DetailDto> groupSendDetailList) {
        if (CollectionUtils.isEmpty(groupSendDetailList)) {
            return Lists.newArrayList();
        }
        Date now = new Date();
        Map<Long, List<DetailDto>> bizId2Details = groupSendDetailList.stream().collect(Collectors.groupingBy(item -> item.getBizId()));
        Set<Long> overLimitDetailIds = Sets.newHashSet();
        //客户
        SystemParamName paramName = SystemParamName.everydayGroupSendWeworkNumUpperLimit;
        GroupSendContentType receiveType = GroupSendContentType.CONTACT;
        collectOverLimit(groupSendDetailList, now, bizId2Details, overLimitDetailIds, paramName, receiveType);

        //群聊
        SystemParamName paramName2 = SystemParamName.everydayGroupSendRoomNumUpperLimit;
        GroupSendContentType receiveType2 = GroupSendContentType.CHAT_ROOM;
        collectOverLimit(groupSendDetailList, now, bizId2Details, overLimitDetailIds, paramName2, receiveType2);

        if (CollectionUtils.isNotEmpty(overLimitDetailIds)) {
            List<Long> detailIds = Lists.newArrayList(overLimitDetailIds);
            List<List<Long>> partitions = Lists.partition(detailIds, 50);
            partitions.stream().forEach(subList -> {
                groupSendDetailMapper.updateStatusByIds(subList, SendStatus.FAILED.getValue(), null, EXCEED_LIMIT_FAIL_REMARK);
            });
        }
        return groupSendDetailList.stream()
                .filter(item -> ! overLimitDetailIds.contains(item.getId()))
                .collect(Collectors.toList());
    }

    /**
     * For each business id, reads the limit setting for the given receive type, loads today's send
     * counts for that business's senders, then walks its details in list order, adding one per
     * matching detail. A detail is over the limit once the running count exceeds the setting.
     * Example: limit 3, sender already at 2, three contact details: counts become 3, 4 and 5, so
     * the first is kept and the second and third are collected. A non-numeric setting value makes
     * Integer.valueOf throw.
     */
    private void collectOverLimit(List<DetailDto> groupSendDetailList, Date now, Map<Long, List<DetailDto>> bizId2Details, Set<Long> overLimitDetailIds, SystemParamName paramName, GroupSendContentType receiveType) {
        bizId2Details.forEach((bizId, details) -> {
            SettingListRespDto settingListRespDto = settingService.queryByParamName(bizId, paramName);
            Set<String> robotIds = details.stream().map(item -> item.getSendWeworkId()).collect(Collectors.toSet());
            Map<String, Integer> robotIds2SendCount = groupSendDetailMapper.querySendCountToday(receiveType.getValue(), robotIds, DateUtil.getStartOfDay(now), DateUtil.getEndOfDay(now));
            Integer total = Integer.valueOf(settingListRespDto.getParamValue());
            // 累加今日已发数量，超出该商户每日上限的明细记为超限
            List<Long> overLimitIds = details.stream()
                    .filter(item -> {
                        if(item.getReceiveType() == receiveType.getValue()) {
                            Integer sendCount = robotIds2SendCount.getOrDefault(item.getSendWeworkId(), 0);
                            sendCount ++;
                            // The incremented count is written back into the map so the next
                            // detail from the same sender starts from it. The map returned by the
                            // mapper therefore has to accept puts.
                            robotIds2SendCount.put(item.getSendWeworkId(), sendCount);
                            return total - sendCount < 0;
                        }
                        return false;
                    }).map(item -> item.getId()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(overLimitIds)) {
                overLimitDetailIds.addAll(overLimitIds);
            }
        });
    }

    /**
     * Splits off details whose deadline is at or before the current time and marks them FAILED
     * with EXCEED_DEADLINE in batches of 50. A null deadline never expires. The caller must use
     * the returned list, because the input list is not changed.
     */
    private List<DetailDto> exceedDeadline(List<DetailDto> groupSendDetailList) {
        if (CollectionUtils.isEmpty(groupSendDetailList)) {
            return groupSendDetailList;
        }
        List<DetailDto> exceedDeadlineList = Lists.newArrayList();
        groupSendDetailList = groupSendDetailList.stream()
                .filter(item -> {
                    if(item.getDeadline() != null && item.getDeadline().getTime() <= System.currentTimeMillis()) {
                        exceedDeadlineList.add(item);
                        return false;
                    }
                    return true;
                }).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(exceedDeadlineList)) {
            List<Long> detailIds = exceedDeadlineList.stream().map(item -> item.getId()).collect(Collectors.toList());
            List<List<Long>> partitions = Lists.partition(detailIds, 50);
            partitions.stream().forEach(subList -> {
                groupSendDetailMapper.updateStatusByIds(subList, SendStatus.FAILED.getValue(), null, EXCEED_DEADLINE);
            });
        }
        return groupSendDetailList;
    }

    /**
     * Loads every distinct sub-task referenced by the details in one IN query. Collectors.toMap
     * throws if any selected sub-task has null content. Sub-tasks that are not found are simply
     * absent from the map, so their runnables receive null content.
     */
    private Map<Long, String> queryContentMap(List<DetailDto> groupSendDetailList) {
        List<Long> subTaskIds = groupSendDetailList.stream().map(item -> item.getSubtaskId()).distinct().collect(Collectors.toList());
        MessageGroupSendSubtaskCriteria criteria = new MessageGroupSendSubtaskCriteria();
        criteria.createCriteria().andIdIn(subTaskIds);
        List<MessageGroupSendSubtask> messageGroupSendSubtasks = groupSendSubtaskMapper.selectByExample(criteria);
        return messageGroupSendSubtasks.stream().collect(Collectors.toMap(MessageGroupSendSubtask::getId, MessageGroupSendSubtask::getContent));
    }

    /**
     * Checks sender and contact pairs for zombie status in batches of 50, skipping chat-room
     * details. Matching details are removed from the given list in place and written as FAILED
     * with ZOMBIE_FANS_FAIL_REMARK. The list passed in must be modifiable.
     */
    private void filterZombieFans(List<DetailDto> groupSendDetailList) {
        if(CollectionUtils.isEmpty(groupSendDetailList)) {
            return;
        }
        List<WeworkContact> params = Lists.newArrayList();
        for(DetailDto detailDto : groupSendDetailList) {
            if(detailDto.getReceiveType() == GroupSendContentType.CHAT_ROOM.getValue()) {
                continue;
            }
            WeworkContact contact = new WeworkContact();
            contact.setWeworkId(detailDto.getSendWeworkId());
            contact.setContactId(detailDto.getReceiveId());
            params.add(contact);
        }
        List<List<WeworkContact>> partitionList = Lists.partition(params, 50);
        Set<String> zombieSet = Sets.newHashSet();
        partitionList.forEach(subList -> {
            List<WeworkContact> zombieFans = weworkContactMapper.queryIsZombieFans(subList);
            if (CollectionUtils.isNotEmpty(zombieFans)) {
                zombieFans.forEach(contact -> {
                    // Key format is "senderId#contactId". The removal loop below builds the same
                    // key from each detail, so both must stay in step.
                    zombieSet.add(String.format("%s#%s", contact.getWeworkId(), contact.getContactId()));
                });
            }
        });
        List<DetailDto> zombieDetail = Lists.newArrayList();
        Iterator<DetailDto> it = groupSendDetailList.iterator();
        while (it.hasNext()) {
            DetailDto detailDto = it.next();
            String key = String.format("%s#%s", detailDto.getSendWeworkId(), detailDto.getReceiveId());
            if (zombieSet.contains(key)) {
                zombieDetail.add(detailDto);
                it.remove();
            }
        }
        if (CollectionUtils.isNotEmpty(zombieDetail)) {
            List<Long> ids = zombieDetail.stream().map(item -> item.getId()).collect(Collectors.toList());
            groupSendDetailMapper.updateStatusByIds(ids, SendStatus.FAILED.getValue(), null, ZOMBIE_FANS_FAIL_REMARK);
        }
    }

    /**
     * Asks which sender accounts are online, then marks every detail of an offline sender FAILED
     * with NOT_ONLINE_FAIL_REMARK. Those details are removed from the given list in place, and
     * their ids are returned. The business id passed to the online query is taken from the first
     * detail of the list. An empty list, or one with no offline senders, returns an empty set
     * without any write.
     */
    private Set<Long> updateOfflineWechatMessageSendStatus(List<? extends DetailDto> messageGroupSendDetailList) {
        if(CollectionUtils.isEmpty(messageGroupSendDetailList)) {
            return new HashSet<>();
        }
        Set<String> sendWechatIdSet = messageGroupSendDetailList.stream().map(item -> item.getSendWeworkId()).collect(Collectors.toSet());
        Long bizId = messageGroupSendDetailList.get(0).getBizId();
        Map<String, Boolean> wechatOnlineMap = weworkOperateService.queryWeworkIsOnline(bizId, Lists.newArrayList(sendWechatIdSet));
        Set<String> offlineWechatIdSet = wechatOnlineMap.entrySet().stream()
                .filter(entry -> !entry.getValue()).map(entry -> entry.getKey()).collect(Collectors.toSet());
        log.info("sendMessageTimingTask offlineWechatIds = {}", JSON.toJSONString(offlineWechatIdSet));
        if (CollectionUtils.isEmpty(offlineWechatIdSet)) {
            return new HashSet<>();
        }
        Set<Long> offlineDetailIds = messageGroupSendDetailList.stream()
                .filter(item -> offlineWechatIdSet.contains(item.getSendWeworkId()))
                .map(item -> item.getId())
                .collect(Collectors.toSet());
        groupSendDetailMapper.updateStatusByIds(offlineDetailIds, SendStatus.FAILED.getValue(), null, NOT_ONLINE_FAIL_REMARK);
        log.info("sendMessageTimingTask update offline detailIds = {}", offlineDetailIds);
        if (CollectionUtils.isNotEmpty(offlineDetailIds)) {
            messageGroupSendDetailList.removeIf(detail -> offlineDetailIds.contains(detail.getId()));
        }
        return offlineDetailIds;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void executeSendTaskWithChatRoomCondition() {
        log.info("executeSendTaskWithChatRoomCondition start");
        List<FkSendDto> fkSendDtos = groupSendSubtaskMapper.queryQrCodeNeedSendFkTask();
        if(CollectionUtils.isEmpty(fkSendDtos)) {
            log.info("没有需要定时发送的活码任务");
            return;
        }
        //校验条件匹配
        Set<Long> subTaskIds = Sets.newHashSet();
        Set<Long> noDetailSubtaskIds = Sets.newHashSet();
        fkSendDtos.forEach(fkSendDto -> {
            MarketingCondition marketingCondition = null;
            try {
                marketingCondition = JacksonUtils.getInstance()
                        .readValue(fkSendDto.getCondition(), MarketingCondition.class);
            } catch (IOException e) {
                // A condition that fails to parse leaves marketingCondition null, so that sub-task
                // is skipped below and is not triggered or closed in this run.
                e.printStackTrace();
            }
            if(marketingCondition == null) {
                return;
            }
            //查询符合条件的
            List<SendTargetDto> sendTargetDtos = groupSendFkBizService.queryCurrentMatchedTargetByMarketCondition(marketingCondition, fkSendDto.getFkTaskId(), fkSendDto.getBizId());
            // Two empty sets that simpleSender fills. Index 0 and index 1 are passed in that order
            // to addNewDetails, so their positions must match between the two calls.
            List<Set<WeworkAndTargetIdDto>> senderTargets = Lists.newArrayListWithCapacity(2);
            senderTargets.add(Sets.newHashSet());
            senderTargets.add(Sets.newHashSet());
            groupSendService.simpleSender(fkSendDto.getBizId(), sendTargetDtos, senderTargets);
            //组装detail数据
            groupSendDetailService.addNewDetails(fkSendDto.getSubTaskId(), senderTargets.get(0), senderTargets.get(1));
            subTaskIds.add(fkSendDto.getSubTaskId());
            if(CollectionUtils.isEmpty(senderTargets.get(0)) && CollectionUtils.isEmpty(senderTargets.get(1))) {
                noDetailSubtaskIds.add(fkSendDto.getSubTaskId());
            }
        });

        //set deadline
        if(CollectionUtils.isNotEmpty(subTaskIds)) {
            // Runs only for sub-tasks whose condition parsed. Their new details are still
            // TO_BE_QUERY at this point and are re-queried right after.
            groupSendSubtaskMapper.batchTrigger(subTaskIds, FinalTrigger.deadline_trigger.getValue());

            List<GroupSendTaskStatus> taskStatusList = groupSendSubtaskMapper.queryTaskStatusBySubTaskIds(subTaskIds);
            // Maps sub-task id to its parent task's status. toMap throws if the query returns the
            // same sub-task id twice.
            Map<Long, TaskStatus> subTaskId2TaskStatus = taskStatusList.stream().collect(Collectors.toMap(item -> item.getSubTaskId(), item -> TaskStatus.getType(item.getTaskStatus())));

            List<MessageGroupSendDetail> details = groupSendDetailMapper.queryListBySubTaskIdsAndStatus(subTaskIds, SendStatus.TO_BE_QUERY.getValue());

            if(CollectionUtils.isNotEmpty(details)) {
                List<Long> tobeSendList = Lists.newArrayList();
                List<Long> failList = Lists.newArrayList();
                details.forEach(detail -> {
                    TaskStatus taskStatus = subTaskId2TaskStatus.get(detail.getSubtaskId());
                    // Details under a BANED task fail with a fixed remark. All others, including
                    // those whose task status was not found, become TO_BE_SEND for the next timed
                    // run. Both updates run in batches of 50.
                    if(TaskStatus.BANED.equals(taskStatus)) {
                        failList.add(detail.getId());
                    }else {
                        tobeSendList.add(detail.getId());
                    }
                });
                if(CollectionUtils.isNotEmpty(tobeSendList)) {
                    List<List<Long>> partition = Lists.partition(tobeSendList, 50);
                    partition.forEach(subList -> {
                        groupSendDetailMapper.updateStatusByIds(subList, SendStatus.TO_BE_SEND.getValue(), null, null);
                    });
                }
                if(CollectionUtils.isNotEmpty(failList)) {
                    List<List<Long>> partition = Lists.partition(failList, 50);
                    partition.forEach(subList -> {
                        groupSendDetailMapper.updateStatusByIds(subList, SendStatus.FAILED.getValue(), null, "任务禁止");
                    });
                }
            }
        }
        if (CollectionUtils.isNotEmpty(noDetailSubtaskIds)) {
            groupSendSubtaskMapper.batchUpdateStatus(noDetailSubtaskIds, SendStatus.ALREADY_SEND.getValue());
            //刷新所在任务状态
            List<Long> taskIds = groupSendSubtaskMapper.queryTaskIdBySubTaskIds(noDetailSubtaskIds);
            List<MessageGroupSendTask> updateStatusTasks = Lists.newArrayList();
            List<Id2StatusCount> taskId2StatusCounts = groupSendSubtaskMapper.queryEveryStatusCountByTaskIds(taskIds);
            taskId2StatusCounts.forEach(statusCount -> {
                // Derives a task status from its sub-tasks' status counts. A null result leaves
                // the task untouched. A derived FAILED is stored as ALREADY_SEND, so a task
                // reached through this path is never written as FAILED.
                Integer status = GroupSendStatusServiceImpl.getSendStatus(statusCount);
                if(status != null) {
                    MessageGroupSendTask task = new MessageGroupSendTask();
                    task.setId(statusCount.getId());
                    if(status == SendStatus.ALREADY_SEND.getValue() || status == SendStatus.FAILED.getValue()) {
                        task.setSendStatus(SendStatus.ALREADY_SEND.getValue());
                    }else {
                        task.setSendStatus(status);
                    }
                    updateStatusTasks.add(task);
                }
            });
            if(CollectionUtils.isNotEmpty(updateStatusTasks)) {
                log.info("batchUpdateTask with ids={}", updateStatusTasks.stream().map(item -> item.getId()).collect(Collectors.toList()));
                int count = groupSendTaskMapper.batchUpdate(updateStatusTasks);
                log.info("update count={}", count);
            }
        }
        log.info("executeSendTaskWithChatRoomCondition end");
    }

    /**
     * Statuses a detail must still hold to be sent. SENDING is left out, so a detail already taken
     * by one runnable fails checkDetailTobesend in any other.
     */
    private static final Set<Integer> tobeSendStatusSet = Sets.newHashSet(SendStatus.TO_BE_SEND.getValue(), SendStatus.TO_BE_QUERY.getValue());

    /**
     * Turns filtered details into queued jobs. Details are grouped by sender, kept only if their
     * status is TO_BE_SEND or TO_BE_QUERY, then grouped by task, giving one TaskJob per sender and
     * task pair with one runnable per detail. Example: sender A with details from tasks 1 and 2
     * gives two jobs. Sending happens later, when TaskJobExecutor runs them. A null content map or
     * empty list returns without queuing anything.
     */
    private void sendMessage(List<? extends DetailDto> messageGroupSendDetailList, Map<Long, String> subTaskIdContentMap) {
        log.info("sendMessage begin");
        if(CollectionUtils.isEmpty(messageGroupSendDetailList) || subTaskIdContentMap == null) {
            return;
        }
        Set<Long> detailIds = messageGroupSendDetailList.stream().map(item -> item.getId()).collect(Collectors.toSet());
        log.info("sendMessageTimingTask send message, detailIds = {}", detailIds);

        // Creators are loaded once for all details. A detail whose creator is missing or has no
        // business id is logged and skipped, and its status stays unchanged for a later run.
        Set<Long> userIds = messageGroupSendDetailList.stream().map(DetailDto::getTaskCreateBy).collect(Collectors.toSet());
        List<UserRespDto> userRespDtos = userService.getUsersByIds(userIds);
        Map<Long, UserRespDto> idUserMap = userRespDtos.stream().collect(Collectors.toMap(UserRespDto::getId, Function.identity()));

        // detail 按照sendWeworkId分组
        Map<String, List<DetailDto>> weworkId2Details = messageGroupSendDetailList.stream().collect(Collectors.groupingBy(MessageGroupSendDetail::getSendWeworkId));
        Map<Long, Set<String>> buId2Urls = Maps.newHashMap();
        List<TaskJob> taskJobList = Lists.newArrayList();
        for (Map.Entry<String, List<DetailDto>> entry : weworkId2Details.entrySet()) {
            String sendWeworkId = entry.getKey();
            List<DetailDto> messageGroupSendDetails = entry.getValue();
            if (CollectionUtils.isEmpty(messageGroupSendDetails)) {
                log.warn("not found detail sendWeworkId:{}", sendWeworkId);
                continue;
            }
            messageGroupSendDetails = messageGroupSendDetails.stream().filter(detail -> tobeSendStatusSet.contains(detail.getStatus())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(messageGroupSendDetails)) {
                log.warn("not found TO_BE_SEND detail sendWeworkId:{}", sendWeworkId);
                continue;
            }
            //按taskId分组处理
            Map<Long, List<DetailDto>> taskId2Details = messageGroupSendDetails.stream().collect(Collectors.groupingBy(item -> item.getTaskId()));
            for(Map.Entry<Long, List<DetailDto>> longListEntry : taskId2Details.entrySet()) {
                Long taskId = longListEntry.getKey();
                List<DetailDto> detailDtos = longListEntry.getValue();
                List<GroupSendRunnable> runnables = Lists.newArrayList();
                detailDtos.forEach(dto -> {
                    String content = subTaskIdContentMap.get(dto.getSubtaskId());
                    UserRespDto creator = idUserMap.get(dto.getTaskCreateBy());
                    if (creator == null) {
                        log.error("task found no creator, detailId = {}", dto.getId());
                        return;
                    }
                    if (Objects.isNull(creator.getBizId())) {
                        log.error("task creator not bind Customer, detailId = {}", dto.getId());
                        return;
                    }
                    // The urls set is looked up per creator business id from buId2Urls and handed
                    // to the runnable as is.
                    Set<String> urls = buId2Urls.get(creator.getBizId());
                    runnables.add(new GroupSendRunnable(dto, creator, content, urls));
                });
                List<TaskJobRun> list = Lists.newArrayList();
                runnables.forEach(runnable -> list.add(new TaskJobRun(runnable)));
                // The job may still hold an empty run list when every detail of this task was
                // skipped for lack of a creator; it is queued anyway.
                TaskJob taskJob = new TaskJob(taskId, TaskJobType.GROUPSEND, sendWeworkId, list);
                taskJobList.add(taskJob);
                log.info("taskJobList add groupsend,taskId={} sendWeworkId={}, jobSize:{}", taskId, sendWeworkId, list.size());
            }
        }
        if (CollectionUtils.isNotEmpty(taskJobList)) {
            for (TaskJob taskJob : taskJobList) {
                TaskJobExecutor.addTaskJob(taskJob);
            }
        }
    }

    /**
     * One queued send of a single detail. It holds the detail, its task creator, the sub-task's
     * JSON content and the url set, and re-checks state when it runs because the job can run well
     * after it was queued.
     */
    class GroupSendRunnable implements ITaskRunnable {
        DetailDto detailDto;
        UserRespDto createUser;
        String content;

        Set<String> urls;

        public DetailDto getDetailDto() {
            return detailDto;
        }

        public UserRespDto getCreateUser() {
            return createUser;
        }

        public String getContent() {
            return content;
        }

        public Set<String> getUrls() {
            return urls;
        }

        public GroupSendRunnable(DetailDto detailDto, UserRespDto createUser, String content, Set<String> urls) {
            this.detailDto = detailDto;
            this.createUser = createUser;
            this.content = content;
            this.urls = urls;
        }

        /**
         * Checks run in order: disable window, deadline, then a fresh database status read, before
         * dispatching by receive type. A disabled task returns without writing anything, so its
         * detail stays in its to-be-sent status, while an expired deadline writes FAILED. Any
         * exception is logged and swallowed, so one failing detail does not affect other runnables
         * in the job.
         */
        public void run() {
            try {
                long startTime = System.currentTimeMillis();

                boolean ifTaskDisable = checkTaskDisable(detailDto);
                if (ifTaskDisable) {
                    log.info("任务已经禁用,退出,taskId={}", detailDto.getTaskId());
                    return;
                }

                if (detailDto != null && detailDto.getDeadline() != null && detailDto.getDeadline().getTime() <= System.currentTimeMillis()) {
                    log.info("超过终止发送时间,停止发送");
                    updateSendDetailToFinal(detailDto, EXCEED_DEADLINE);
                    return;
                }

                boolean isTobeSend = checkDetailTobesend(detailDto);
                if (!isTobeSend) {
                    log.info("groupsend detail状态已变化,无需发送,detailId={}", detailDto.getId());
                    return;
                }
                if (detailDto.getReceiveType() == GroupSendContentType.CHAT_ROOM.getValue()) {
                    log.info("chatroom groupsend detailDto={}", detailDto);
                    sendChatRoomMessage(detailDto, content, createUser.getBizId(), urls);
                } else {
                    log.info("contact groupsend detailDto={}", detailDto);
                    sendContactMessage(detailDto, content, createUser.getBizId(), urls);
                }
                log.info("send message with detailDto={},wasteTime={}", detailDto, System.currentTimeMillis() - startTime);
            } catch (Exception e) {
                log.error("send with error", e);
            }
        }
    }

    /**
     * Reads the task's window from the Redis hash as "startMillis:endMillis" and reports disabled
     * when the detail's create time falls inside it, ends included. Example: "1000:2000" with
     * create time 2000 gives true, and with 2001 gives false. A missing or blank value means
     * enabled. A value without a colon or with non-numeric parts throws, and run() catches it.
     */
    private boolean checkTaskDisable(DetailDto detailDto) {
        boolean ifTaskDisable = false;
        Object value = redisTemplate.opsForHash().get(getGroupSendTaskKey, String.valueOf(detailDto.getTaskId()));
        if (value != null) {
            String taskWindow = (String) value;
            if (StringUtils.isNotBlank(taskWindow)) {
                String[] arr = taskWindow.split(":");
                Date startTime = new Date(Long.valueOf(arr[0]));
                Date endTime = new Date(Long.valueOf(arr[1]));
                if (detailDto.getCreateTime().getTime() >= startTime.getTime() && detailDto.getCreateTime().getTime() <= endTime.getTime()) {
                    ifTaskDisable = true;
                }
            }
        }
        return ifTaskDisable;
    }

    /**
     * Re-reads the row rather than trusting the queued copy, because status may have changed since
     * queuing through a send by another runnable or through a retry. Sending continues only for an
     * existing, undeleted row still in tobeSendStatusSet.
     */
    private boolean checkDetailTobesend(DetailDto detailDto) {
        MessageGroupSendDetail detail = groupSendDetailMapper.selectByPrimaryKey(detailDto.getId());
        if (detail != null && tobeSendStatusSet.contains(detail.getStatus()) && detail.getIsDeleted() == 0) {
            return true;
        }
        return false;
    }

    /**
     * The sender must have a chat-room relation that is not marked deleted. A null or 1 from the
     * relation query fails the detail with NOT_IN_CHATROOM_REMARK, and a blank sender fails it
     * with NOT_MANAGER_FAIL_REMARK, both before anything is pushed.
     */
    private void sendChatRoomMessage(DetailDto detailDto, String content, Long buId, Set<String> urls) {
        //群聊需要校验企微是否在群内
        String sendWeworkId = detailDto.getSendWeworkId();
        String receiveId = detailDto.getReceiveId();
        if (StringUtils.isBlank(sendWeworkId)) {
            updateSendDetailToFinal(detailDto, NOT_MANAGER_FAIL_REMARK);
            return;
        }
        Integer isDelete = weworkChatRoomRelationMapper.queryChatRoomStatus(receiveId, sendWeworkId);

        if (isDelete == null || isDelete == 1) {//该微信不在群内，或该微信已退出该群
            updateSendDetailToFinal(detailDto, NOT_IN_CHATROOM_REMARK);
            return;
        }

        // Written as SENDING before the push so that a concurrent runnable holding the same detail
        // fails checkDetailTobesend and does not send it twice.
        detailDto.setStatus(SendStatus.SENDING.getValue());
        updateDetail(detailDto);
        try {
            GroupSendRequestDto sendRequestDto = sendMultMessageReturnStatusAndMsg(detailDto, sendWeworkId, receiveId, content, buId, urls);
            switch (SendStatus.getType(sendRequestDto.getStatus())) {
                case SENDING:
                    detailDto.setStatus(SendStatus.SENDING.getValue());
                    detailDto.setRequestId(sendRequestDto.getRequestId());
                    updateDetail(detailDto);
                    break;
                case FAILED:
                    updateSendDetailToFinal(detailDto, sendRequestDto.getMsg());
                    break;
                // TO_BE_SEND comes back from concurrent-modify codes. The detail returns to the
                // queue with the response message as remark, and a later timed run sends it again.
                case TO_BE_SEND:
                    detailDto.setStatus(SendStatus.TO_BE_SEND.getValue());
                    detailDto.setRemark(sendRequestDto.getMsg());
                    updateDetail(detailDto);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("group send chatRoom error 发送消息失败：", e);
            updateSendDetailToFinal(detailDto, buildErrorMsg(e));
        }
    }

    /**
     * Contact path. Checks the friendship of sender and contact first: ZOMBIE fails with the
     * zombie remark, DELETED and NOT_FRIEND fail with NOT_FRIEND_REMARK, and any other value goes
     * on to the push. The push and result handling then match the chat-room path.
     */
    private void sendContactMessage(DetailDto detailDto, String content, Long buId, Set<String> urls) {
        //查询这两个id是否为好友关系
        FriendshipEnum friendshipEnum = weworkContactService.queryContactStatus(new QueryContactLabelDto(detailDto.getSendWeworkId(), detailDto.getReceiveId()));
        switch (friendshipEnum) {
            case ZOMBIE:
                updateSendDetailToFinal(detailDto, ZOMBIE_FANS_FAIL_REMARK);
                return;
            case DELETED:
            case NOT_FRIEND:
                updateSendDetailToFinal(detailDto, NOT_FRIEND_REMARK);
                return;
            default: break;
        }
        detailDto.setStatus(SendStatus.SENDING.getValue());
        updateDetail(detailDto);
        try {
            GroupSendRequestDto sendRequestDto = sendMultMessageReturnStatusAndMsg(detailDto, detailDto.getSendWeworkId(), detailDto.getReceiveId(), content, buId, urls);
            switch (SendStatus.getType(sendRequestDto.getStatus())) {
                case SENDING:
                    detailDto.setStatus(SendStatus.SENDING.getValue());
                    detailDto.setRequestId(sendRequestDto.getRequestId());
                    updateDetail(detailDto);
                    break;
                case FAILED:
                    updateSendDetailToFinal(detailDto, sendRequestDto.getMsg());
                    break;
                case TO_BE_SEND:
                    detailDto.setStatus(SendStatus.TO_BE_SEND.getValue());
                    detailDto.setRemark(sendRequestDto.getMsg());
                    updateDetail(detailDto);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            log.error("sendContactMessageNow single 发送消息失败：detailId: {}", detailDto.getId(), e);
            updateSendDetailToFinal(detailDto, buildErrorMsg(e));
        }
    }

    /**
     * Stamps the update time and writes the detail. A write error is only logged, so callers
     * continue as if the status had been stored.
     */
    private void updateDetail(MessageGroupSendDetail detail) {
        detail.setUpdateTime(new Date());
        try {
            groupSendDetailMapper.updateByPrimaryKeySelective(detail);
        } catch (Exception e) {
            log.error("group send messages id:{}", detail.getId());
            log.error("group send message ", e);
        }
    }

    /**
     * Marks the detail FAILED with the given reason, through updateDetail, so a failed write is
     * logged and not thrown.
     */
    private void updateSendDetailToFinal(MessageGroupSendDetail detail, String reason) {
        //更新detail表
        detail.setStatus(SendStatus.FAILED.getValue());
        detail.setRemark(reason);
        updateDetail(detail);
    }

    /**
     * Uses the exception message when it is non-blank, otherwise a fixed default, and abbreviates
     * the result to 50 characters. Example: an 80-character message becomes its first 47
     * characters plus "...".
     */
    private String buildErrorMsg(Exception e) {
        String errorMsg = "发送消息失败";
        if (Objects.nonNull(e) && StringUtils.isNotBlank(e.getMessage())) {
            errorMsg = e.getMessage();
        }
        return StringUtils.abbreviate(errorMsg, 50);
    }

    /**
     * Parses the sub-task content into message items, builds one push message per item and sends
     * them as one batch. The push response code then becomes a SendStatus and remark. Empty
     * content, or an empty list of built messages, returns FAILED with a format-error remark. Any
     * exception, including a JSON parse error, returns FAILED with a message abbreviated to 50
     * characters.
     */
    private GroupSendRequestDto sendMultMessageReturnStatusAndMsg(DetailDto detailDto, String weworkId, String targetId, String content, Long businessCustomerId, Set<String> urls) {
        try {
            List<UniformMsgDto> groupMessageConentDtos = JSON.parseArray(content, UniformMsgDto.class);
            GroupSendRequestDto result = GroupSendRequestDto.build(SendStatus.FAILED.getValue(), "群发消息内容格式错误");
            if (CollectionUtils.isEmpty(groupMessageConentDtos)) {
                log.error("sendMultMessage error groupMessageConentDtos empty,subTaskId:{}", detailDto.getSubtaskId());
                return result;
            }
            List<SendMessageDto> sendMessageDtoList = buildMessage(groupMessageConentDtos, weworkId, targetId, detailDto);
            if (CollectionUtils.isEmpty(sendMessageDtoList)) {
                log.warn("sendMultMessage sendMessageDtoList empty,subTaskId:{}", detailDto.getSubtaskId());
                return result;
            }
            BaseResponse<List<BaseResponse>> response = batchSendMessageReturnRequestIdOrErrorMsg(sendMessageDtoList);
            log.info("response:{}", JSON.toJSONString(response));
            BaseResponse baseResponse;
            // A non-success top-level code decides the outcome directly. On success, the last
            // per-message response supplies the code and the request id. Earlier items are only
            // checked for blank request ids and logged.
            if (response.getCode() != ResponseCodeType.SUCCESS.getCode()) {
                baseResponse = response;
            } else {
                if (CollectionUtils.isEmpty(response.getData())) {
                    log.error("response.data is null,response={}", response);
                    return null;
                }
                for (int i = 0; i < response.getData().size() && i < sendMessageDtoList.size(); i++) {
                    BaseResponse item = response.getData().get(i);
                    if (StringUtils.isBlank(item.getRequestId())) {
                        log.warn("requestId is empty,response={}", item);
                    }
                }
                baseResponse = response.getData().get(response.getData().size() - 1);
            }
            Integer status;
            String remark;
            Integer code = (int) baseResponse.getCode();
            switch (ResponseCodeType.getInstance(code)) {
                case SUCCESS:
                    status = SendStatus.SENDING.getValue();
                    remark = baseResponse.getMsg();
                    break;
                // These codes and ThresholdExceeded fail the detail; only the remark differs. Only
                // SUCCESS yields SENDING with a request id, and only the two concurrent-modify
                // codes yield TO_BE_SEND.
                case WeworkOffline:
                case RequestParamNotInvalid:
                case INTERNAL_SERVER_ERROR:
                case SendTimeOver24:
                case CANCEL:
                    status = SendStatus.FAILED.getValue();
                    remark = baseResponse.getMsg();
                    break;
                case ThresholdExceeded:
                    status = SendStatus.FAILED.getValue();
                    remark = ResponseCodeType.ThresholdExceeded.getDesc();
                    break;
                case WeworkRequestFrequenly:
                    status = SendStatus.FAILED.getValue();
                    remark = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";
                    break;
                case ConcurrentModify:
                case BatchPushConcurrentModify:
                    // 并发写入时置为待发送
                    status = SendStatus.TO_BE_SEND.getValue();
                    remark = baseResponse.getMsg();
                    break;
                default:
                    // Code 2001 is given the same frequent-sending remark as
                    // WeworkRequestFrequenly. Any other unmapped code fails with the response's
                    // own message.
                    if (code == 2001) {
                        // 2001 同样按消息发送频繁处理
                        status = SendStatus.FAILED.getValue();
                        remark = "微信返回：消息发送频繁。为了您的账号安全，系统已经自动停止发送，如须再次发送，请手动点击一键重发";
                        break;
                    }
                    status = SendStatus.FAILED.getValue();
                    remark = baseResponse.getMsg();
                    break;
            }
            // The request id kept on the detail comes from whichever response decided the status:
            // the top-level response on failure, or the last item on success.
            return GroupSendRequestDto.build(status, remark, baseResponse, baseResponse.getRequestId());
        } catch (Exception e) {
            log.error("群发消息服务调用异常，content={}", content, e);
            return GroupSendRequestDto.build(SendStatus.FAILED.getValue(), StringUtils.abbreviate("群发消息服务调用异常," + e.getMessage(), 50));
        }
    }

    /**
     * Wraps all messages of one detail into a single batch push request. Target, sender, corp,
     * business, task, detail and deadline are read from the first message only, which works
     * because buildMessage gives every message the same values for these. Control is set to true
     * and the send date to the current time. An empty list returns null without a push.
     */
    private BaseResponse<List<BaseResponse>> batchSendMessageReturnRequestIdOrErrorMsg(List<SendMessageDto> sendMessageDtos) {
        log.info("批量发送消息，messageDtos:{}", JSON.toJSONString(sendMessageDtos));
        if (CollectionUtils.isEmpty(sendMessageDtos)) {
            log.warn("empty messages");
            return null;
        }
        List<BaseSendReq> baseSendDtos = Lists.newArrayList();
        for (SendMessageDto sendMessageDto : sendMessageDtos) {
            baseSendDtos.add(sendMessageDto.convert2BaseSendReq());
        }
        SendMessageDto sendMessageDto = sendMessageDtos.get(0);
        BatchPushMessageReq req = new BatchPushMessageReq();
        req.setTargetId(sendMessageDto.getTargetId());
        req.setType(sendMessageDto.getTargetType());
        req.setList(baseSendDtos);
        req.setWeworkId(sendMessageDto.getWeworkId());
        req.setOpPlatform(OpPlatform.manager.getType());
        req.setCorpId(sendMessageDto.getCorpId());
        req.setControl(true);
        req.setBizId(sendMessageDto.getBizId());
        req.setSendDate(new Date());
        req.setTaskType(LinkOpType.BATCHPUSH);
        req.setTaskId(sendMessageDto.getTaskId());
        req.setDetailId(sendMessageDto.getDetailId());
        req.setDeadline(sendMessageDto.getDeadline());
        log.info("req={}", req);
        return messageService.batchPush(req);
    }

    /**
     * Builds one message per content item, in content order, each carrying the same task, sub-task
     * and detail ids, sender, target, business, corp, receive type and deadline taken from the
     * detail.
     */
    private List<SendMessageDto> buildMessage(List<UniformMsgDto> groupMessageConentDtos, String weworkId, String targetId, DetailDto detailDto) {
        List<SendMessageDto> list = Lists.newArrayList();
        for (UniformMsgDto uniformMsgDto : groupMessageConentDtos) {
            SendMessageDto item = new SendMessageDto(uniformMsgDto, detailDto.getTaskId(), detailDto.getSubtaskId(), detailDto.getId(), weworkId, detailDto.getBizId(), detailDto.getCorpId(), targetId, detailDto.getReceiveType(), detailDto.getDeadline());
            list.add(item);
        }
        return list;
    }

    @Override
    public void sendRetryMessage(SendRetryReqDto params) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("sendRetryMessage with params={},userId={}", params, currentUser.getId());
        params.validate();
        Long id = params.getId();
        Integer type = params.getType();
        switch (MessageSendRetryType.getType(type)) {
            case TASK:
                sendRetryTaskMessage(id);
                break;
            case DETAIL:
                sendRetryDetailMessage(id);
                break;
            default:
                break;
        }
    }

    /**
     * Single-detail retry. Rejects a detail that is missing or currently SENDING, and requires its
     * sub-task and task to exist and the task to be NORMAL. Preconditions throws
     * IllegalArgumentException rather than BusinessException for the task checks. The detail is
     * then reset to TO_BE_SEND with request id, completion time and remark cleared.
     */
    private void sendRetryDetailMessage(Long detailId) {
        //重发流程
        MessageGroupSendDetail messageGroupSendDetail = groupSendDetailMapper.selectByPrimaryKey(detailId);
        if (messageGroupSendDetail == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "重发消息不存在");
        }
        if (messageGroupSendDetail.getStatus().equals(SendStatus.SENDING.getValue())) {
            log.info("send retry detail message is sending, id = {}", detailId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "消息正在发送中");
        }
        log.info("send retry detail message before, {}", JSON.toJSONString(messageGroupSendDetail));
        MessageGroupSendSubtask groupSendSubtask = groupSendSubtaskMapper.selectByPrimaryKey(messageGroupSendDetail.getSubtaskId());
        if (groupSendSubtask == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "重发消息子任务不存在");
        }
        MessageGroupSendTask messageGroupSendTask = groupSendTaskMapper.selectByPrimaryKey(groupSendSubtask.getTaskId());
        Preconditions.checkArgument(messageGroupSendTask != null, "重发消息任务不存在");
        Preconditions.checkArgument(messageGroupSendTask.getTaskStatus().equals(TaskStatus.NORMAL.getValue()), "任务已禁用,不可重试");

        messageGroupSendDetail.setStatus(SendStatus.TO_BE_SEND.getValue());
        messageGroupSendDetail.setRequestId(null);
        messageGroupSendDetail.setSendCompleteTime(null);
        messageGroupSendDetail.setRemark(null);
        groupSendDetailMapper.updateByPrimaryKey(messageGroupSendDetail);
        //detail表状态改为待发送，提交其他表的状态为发送中
        if (!groupSendSubtask.getSendStatus().equals(SendStatus.SENDING.getValue())) {
            groupSendSubtaskMapper.updateStatusSendTimeById(groupSendSubtask.getId(), SendStatus.SENDING.getValue());
        }
        if (!messageGroupSendTask.getSendStatus().equals(SendStatus.SENDING.getValue())) {
            groupSendTaskMapper.refreshTaskSendStatusBySendStatus(Lists.newArrayList(messageGroupSendTask.getId()), SendStatus.SENDING.getValue(), true);
        }
        groupSendStatusService.refreshStatus(Sets.newHashSet(groupSendSubtask.getId()));
    }

    /**
     * Whole-task retry. Requires an existing NORMAL task, loads its FAILED details and throws when
     * there are none. Those details are reset to TO_BE_SEND in batches of 300, their sub-tasks are
     * set to SENDING and refreshed, and the task's arrive count is reset.
     */
    private void sendRetryTaskMessage(Long taskId) {
        MessageGroupSendTask messageGroupSendTask = groupSendTaskMapper.selectByPrimaryKey(taskId);
        Preconditions.checkArgument(messageGroupSendTask != null, "重发消息任务不存在");
        Preconditions.checkArgument(messageGroupSendTask.getTaskStatus().equals(TaskStatus.NORMAL.getValue()), "任务已禁用,不可重试");

        List<MessageGroupSendDetail> messageGroupSendDetailList = groupSendDetailMapper.queryDetailListByTaskIdAndStatus(taskId, Sets.newHashSet(SendStatus.FAILED.getValue()));

        if (CollectionUtils.isEmpty(messageGroupSendDetailList)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有需要重发的消息");
        }

        List<Long> subTaskIds = messageGroupSendDetailList.stream().map(item -> item.getSubtaskId()).distinct().collect(Collectors.toList());

        // Filters the same FAILED status that the query already selected by, so this set is
        // normally the full result.
        Set<Long> retryDetailIds = messageGroupSendDetailList.stream().filter(item -> item.getStatus().equals(SendStatus.FAILED.getValue())).map(item -> item.getId()).collect(Collectors.toSet());
        log.info("send retry subTask message, retryDetailIds = {}", retryDetailIds);
        if (CollectionUtils.isEmpty(retryDetailIds)) {
            log.info("没有失败的消息需要重发, taskId={}", taskId);
            return;
        }

        List<List<Long>> partition = Lists.partition(Lists.newArrayList(retryDetailIds), 300);
        for (int i = 0; i < partition.size(); i++) {
            groupSendDetailMapper.resetDetailStatus(partition.get(i), SendStatus.TO_BE_SEND.getValue(), null);
        }

        //重置subTask和task的状态
        groupSendSubtaskMapper.batchUpdateStatus(subTaskIds, SendStatus.SENDING.getValue());
        groupSendStatusService.refreshStatus(subTaskIds);

        groupSendTaskMapper.reSetArriveNum(Lists.newArrayList(taskId));
    }
}
