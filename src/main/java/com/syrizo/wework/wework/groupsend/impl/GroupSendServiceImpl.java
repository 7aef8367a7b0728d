/*
 * Spring service that turns a group-send request into stored rows: one task row, one subtask per
 * receiver type (contacts, chat rooms), and one detail row per recipient with its chosen sending
 * robot. Saving runs in one transaction. Targets are gathered, with the queries for each robot
 * account run in parallel, and a single robot is chosen per target. Rows are then inserted, or
 * rebuilt through the subtask and detail services when an existing task is edited, and an
 * estimated duration is stored. The request is kept as JSON on the task: edits compare against it,
 * and taskParamDetail reads it back and adds names and avatars. Delete, enable and disable check
 * status rules read from the task, its subtasks and its per-status detail counts.
 */
package com.syrizo.wework.wework.groupsend.impl;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Sets.newHashSet;
import static com.syrizo.wework.msg.common.utils.EnvironmentUtil.isXXEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.groupsend.dto.DetailDto;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.dto.MessageGroupSendDetailDto;
import com.syrizo.wework.dal.groupsend.dto.MsgGroupSendTaskQueryDto;
import com.syrizo.wework.dal.groupsend.dto.TaskSendTimeDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroup;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkCorporationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.dto.WeworkIdAndContactDto;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.dto.common.enums.ChatRoomMemberRole;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.msg.common.service.MaterialCommonService;
import com.syrizo.wework.msg.common.service.UserCommonService;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.service.WeworkContactCommonService;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil.Environment;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.RandomIntUtils;
import com.syrizo.wework.msg.common.utils.WeWorkStopWatch;
import com.syrizo.wework.wework.dto.ChatRoomInfo;
import com.syrizo.wework.wework.dto.ContactInfo;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.WeworkContactResDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.dto.request.groupsend.EditTaskStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendDetailStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendTaskListReq;
import com.syrizo.wework.wework.dto.request.groupsend.IdReq;
import com.syrizo.wework.wework.dto.request.groupsend.MarketingCondition;
import com.syrizo.wework.wework.dto.request.groupsend.TagDto;
import com.syrizo.wework.wework.dto.response.SingleWeworkInChatRoomListRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendDetailStatusRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendTaskListRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.MsgGroupSendTaskProcessRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.RobotDto;
import com.syrizo.wework.wework.dto.response.groupsend.SendTargetDto;
import com.syrizo.wework.wework.dto.response.groupsend.WeworkAccountDetailDto;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.enums.SendType;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendDetailService;
import com.syrizo.wework.wework.groupsend.GroupSendFkBizService;
import com.syrizo.wework.wework.groupsend.GroupSendService;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;
import com.syrizo.wework.wework.groupsend.GroupSendSubTaskService;
import com.syrizo.wework.wework.groupsend.GroupSendTaskService;
import com.syrizo.wework.wework.service.WeworkChatRoomService;
import com.syrizo.wework.wework.service.WeworkContactService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 群发消息
 */
@Service
public class GroupSendServiceImpl implements GroupSendService {
    private final static Logger log = LoggerFactory.getLogger(GroupSendServiceImpl.class);
    @Autowired
    MessageGroupSendTaskMapper groupSendTaskMapper;
    @Autowired
    MessageGroupSendSubtaskMapper groupSendSubtaskMapper;
    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;
    @Autowired
    GroupSendSubTaskService groupSendSubTaskService;
    @Autowired
    GroupSendDetailService groupSendDetailService;
    @Autowired
    GroupSendTaskService groupSendTaskService;
    @Autowired
    WeworkAccountMapper weworkAccountMapper;
    @Autowired
    WeworkChatRoomMapper weworkChatRoomMapper;
    @Autowired
    WeworkReportChatRoomMapper weworkReportChatRoomMapper;
    @Autowired
    WeworkContactCommonService wechatContactCommonService;
    @Autowired
    GroupSendFkBizService groupSendFkBizService;
    @Autowired
    OperateService operateService;
    @Autowired
    UserRoleCommonService userRoleCommonService;
    @Autowired
    UserCommonService userCommonService;
    @Autowired
    WeworkChatRoomService weworkChatRoomService;
    @Autowired
    WeworkContactService weworkContactService;
    @Autowired
    MaterialCommonService materialCommonService;
    @Autowired
    WeworkCorporationMapper weworkCorporationMapper;
    @Autowired
    GroupSendStatusService groupSendStatusService;
    @Autowired
    MarketingPlanGroupMapper marketingPlanGroupMapper;

    /**
     * Creates a task when the request has no taskId, otherwise rebuilds an existing one. Order
     * matters: targets are computed first, then reduced to one robot per target, then persisted,
     * and only after all rows exist is the duration estimated. Because of the transactional
     * annotation, any exception, including the checkArgument failures, rolls back every insert,
     * update and delete made here and in the private helpers it calls.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrModGroupSend(AddOrModReq req) {
        // The current user supplies the operator id, bizId and corpId stamped on every row below,
        // and is passed to the target queries.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("addOrModGroupSend with req={},operatorId={}", req, currentUserInfo.getId());
        req.validate();
        List<SendTargetDto> sendTargetDtos = Lists.newArrayList();
        // 1.生成待发送对象
        calNeedSendTargets(req, currentUserInfo.getBizId(), sendTargetDtos, currentUserInfo);
        // A marketing-linked request that sends immediately must find at least one matching target
        // at this moment; otherwise the save stops before any row is written.
        if (req.getFkType() != null && req.getFkType() > 0 && req.getSendType() == SendType.NOW.getValue()) {
            // 存在活码条件
            checkArgument(CollectionUtils.isNotEmpty(sendTargetDtos), "选定活码发送对象为空，取消发送");
        }
        // 检查并填充发送机器人
        Set<WeworkAndTargetIdDto> contactSets = null;
        Set<WeworkAndTargetIdDto> chatroomSets = null;
        // Lists.newArrayList with two nulls gives a two-element list. simpleSender depends on that
        // size, because it calls set(0) and set(1) to hand back the contact set and the chat room
        // set.
        List<Set<WeworkAndTargetIdDto>> senderTargets = Lists.newArrayList(contactSets, chatroomSets);
        simpleSender(currentUserInfo.getBizId(), sendTargetDtos, senderTargets);
        contactSets = senderTargets.get(0);
        chatroomSets = senderTargets.get(1);
        // Only an immediate send needs recipients now. Scheduled or conditional tasks may be saved
        // with empty sets, and saveSubTaskAndDetail still creates subtasks when a marketing
        // condition is present.
        if (req.getSendType() == SendType.NOW.getValue()) {
            checkArgument(CollectionUtils.isNotEmpty(contactSets) || CollectionUtils.isNotEmpty(chatroomSets), "经查询没有需要发送的对象，取消发送");
        }
        MessageGroupSendTask task;
        if (req.getTaskId() == null) {
            // 新增主任务
            task = addGroupSendTask(req, currentUserInfo);
            saveSubTaskAndDetail(req, currentUserInfo, task, contactSets, chatroomSets);
        } else {
            // 更新主任务以及附属表
            task = groupSendTaskMapper.selectByPrimaryKey(req.getTaskId());
            // The request is serialized the same way addGroupSendTask stores it, so an unchanged
            // request yields an identical string.
            String paramsJson = null;
            try {
                paramsJson = JacksonUtils.getInstance().writeValueAsString(req);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            // Equal JSON means nothing changed. The method returns before the status checks, the
            // update, the row rebuild and the duration estimate, so the task keeps its current
            // rows.
            if (task.getParamsJson().equals(paramsJson)) {
                // 消息没有更新
                return;
            }
            // The status rules are checked only after the change is known to be real, so
            // resubmitting a running task unchanged passes silently instead of failing.
            validateTaskStatus(req, task);
            groupSendTaskMapper.update(req.getTaskId(), req.getTaskName(), req.getSendType(), req.getFkTaskId(), req.getFkType(), paramsJson, currentUserInfo.getId());
            // The subtasks are replaced first because the new detail rows must point at the new
            // subtask ids that deleteAndAdd returns.
            List<Long> subTaskIds = groupSendSubTaskService.deleteAndAdd(req, contactSets, chatroomSets, currentUserInfo);
            groupSendDetailService.deleteAndAddNewDetails(req, subTaskIds, contactSets, chatroomSets, currentUserInfo);
            // Only the edit path refreshes subtask status. A new task already gets TO_BE_SEND on
            // each subtask from buildGroupSendSubTask.
            groupSendStatusService.freshSubTaskStatus(subTaskIds, newArrayList(SendStatus.TO_BE_SEND.getValue(), SendStatus.SENDING.getValue()));
        }
        // Both paths end here. The stored duration is what taskList adds to the earliest subtask
        // send time to show an estimated finish time.
        int estimateWasteTime = groupSendTaskService.estimateWasteTime(task.getId());
        groupSendTaskService.updateTaskDuration(task.getId(), estimateWasteTime);
    }

    /**
     * Resolves per-robot chat room selections into send targets, one per distinct chat room. A
     * null user or an empty selection gives an empty set without querying. With checkSelectCount
     * true, the call fails when the combined result is over the limit.
     */
    public Set<SendTargetDto> querySendChatRoomList(Set<MultiSelectSingleWeworkInChatRoomListReqDto> multiWechatMultiQueryParams, Boolean checkSelectCount, CurrentUserInfo currentUserInfo) {
        Set<SendTargetDto> resultSet = Sets.newHashSet();
        if (currentUserInfo == null) {
            log.info("querySendChatRoomList currentUserInfo is null");
            return resultSet;
        }
        if (CollectionUtils.isEmpty(multiWechatMultiQueryParams)) {
            log.info("querySendChatRoomList multiWeworkMultiQueryParams is empty");
            return resultSet;
        }
        // Every query param is forced to externalFlag 1 before querying. This changes the caller's
        // request objects, which taskParamDetail relies on because it passes the stored request in
        // directly.
        multiWechatMultiQueryParams.stream().forEach(a -> {
            if (CollectionUtils.isNotEmpty(a.getMultiQueryParams())){
                a.getMultiQueryParams().forEach(b->b.setExternalFlag(1));
            }
        });
        WeWorkStopWatch timer = new WeWorkStopWatch("querySendChatRoomList", true, log);
        String paramsJson = JSON.toJSONString(multiWechatMultiQueryParams, new SerializerFeature[]{SerializerFeature.WriteMapNullValue});
        log.info("query multiWework multiSelectChatRoom with params={}", paramsJson);
        // 查询多微信多群聊结果
        timer.start("queryMultiWeworkMultiSelectChatRoomResult");
        // Results are keyed by robot id, so each robot id has one entry. A second request carrying
        // the same robot id replaces the first one's list.
        Map<String, List<SingleWeworkInChatRoomListRespDto>> resultMap = new ConcurrentHashMap<>();
        Map<String, Throwable> throwableMap = Maps.newConcurrentMap();
        // runAsync without an executor runs each robot's query on the common ForkJoinPool. join
        // blocks until every future has finished. whenComplete runs for each one, so every failure
        // is logged with its own request, not only the first.
        CompletableFuture.allOf(
                multiWechatMultiQueryParams.stream().map(wechatInChatRoomListReqDto
                        -> {
                    final CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
                        List<SingleWeworkInChatRoomListRespDto> respDtos = weworkChatRoomService.queryMultiSelectWeworkRoomList(wechatInChatRoomListReqDto, currentUserInfo);
                        if (CollectionUtils.isNotEmpty(respDtos)) {
                            resultMap.put(wechatInChatRoomListReqDto.getRobotWeworkId(), respDtos);
                        }
                    });
                    return completableFuture.whenComplete((result, throwable) -> {
                        if (Objects.nonNull(throwable)) {
                            throwableMap.put(wechatInChatRoomListReqDto.getRobotWeworkId(), throwable);
                            log.info("查询群全选数量错误, params={}, exception: ", wechatInChatRoomListReqDto, throwable);
                        }
                    });
                }).toArray(CompletableFuture[]::new)
        ).join();
        if (throwableMap != null && throwableMap.size() > 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询数据错误");
        }
        timer.stop();
        // 对返回结果排序
        List<SingleWeworkInChatRoomListRespDto> chatRoomList = new ArrayList<>();
        // The results are flattened in the iteration order of the request set, so the same robot
        // always comes before the rooms of the robots after it.
        List<String> robotWechatIdOrderedList = multiWechatMultiQueryParams.stream().map(a -> a.getRobotWeworkId()).collect(Collectors.toList());
        for (String robotWechatId : robotWechatIdOrderedList) {
            List<SingleWeworkInChatRoomListRespDto> respDtoList = resultMap.get(robotWechatId);
            if (CollectionUtils.isEmpty(respDtoList)) {
                continue;
            }
            chatRoomList.addAll(respDtoList);
        }
        log.info("query multiWework multiSelectChatRoom resultSize={}", CollectionUtils.size(chatRoomList));
        if (CollectionUtils.isEmpty(chatRoomList)) {
            timer.print();
            return resultSet;
        }
        // The limit counts rows before duplicates are removed. It is 20000, or 2000 in the rd and
        // dev environments, so 2500 rows in dev fail even if they hold fewer distinct rooms.
        if (checkSelectCount != null && checkSelectCount == true) {
            // 如果总群聊数过多 提醒先分解
            int taskMaxSelectCount = 20000;
            if (isXXEnvironment(Environment.rd) || isXXEnvironment(Environment.dev)) {
                taskMaxSelectCount = 2000;
            }

            if (chatRoomList.size() > taskMaxSelectCount) {
                timer.print();
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务选择群过多，超过" + taskMaxSelectCount);
            }
        }
        timer.start("transferChatRoomDto");
        // 拼装完整的返回结果
        Set<String> existChatRoomIds = new HashSet<>();
        // Rooms are deduplicated by id. The first robot in the flattened order that reports a room
        // becomes that room's only candidate robot, and later robots for the same room are
        // ignored.
        for (SingleWeworkInChatRoomListRespDto chatRoomDto : chatRoomList) {
            String chatRoomId = chatRoomDto.getChatRoomId();
            if (existChatRoomIds.contains(chatRoomId)) {
                continue;
            }
            existChatRoomIds.add(chatRoomId);
            // The robot's role is OWNER when it owns the room, else MANAGER when it is an admin,
            // else COMMON. simpleSender later compares these role values when several robots
            // compete for one target.
            ChatRoomMemberRole roomMemberRole = ChatRoomMemberRole.COMMON;
            if (chatRoomDto.getIsRobotOwner()) {
                roomMemberRole = ChatRoomMemberRole.OWNER;
            } else if (chatRoomDto.getIsAdmin()) {
                roomMemberRole = ChatRoomMemberRole.MANAGER;
            }
            List<RobotDto> list = Lists.newArrayList();
            RobotDto robotDto = new RobotDto();
            robotDto.setRole(roomMemberRole);
            robotDto.setRobotId(chatRoomDto.getRobotWeworkId());

            list.add(robotDto);
            resultSet.add(new SendTargetDto(list,
                    chatRoomId, GroupSendContentType.CHAT_ROOM.getValue()));
        }
        timer.stop();
        timer.print();
        log.info("query multiWework multiSelectChatRoom kick out repeat resultSize={}", CollectionUtils.size(resultSet));
        return resultSet;
    }

    /**
     * Contact version of querySendChatRoomList. The queries are the same and run concurrently, and
     * the same limit applies. Results are not grouped by robot and are not deduplicated by contact
     * id.
     */
    private Set<SendTargetDto> querySendWeworkContactList(Set<? extends MultiSelectWechatContactListReqDto> multiWeworkMultiQueryParams, Boolean checkSelectCount, CurrentUserInfo currentUserInfo) {
        Set<SendTargetDto> resultSet = new HashSet<>();
        if (currentUserInfo == null) {
            log.info("querySendWeworkContactList currentUserInfo is null");
            return resultSet;
        }
        if (CollectionUtils.isEmpty(multiWeworkMultiQueryParams)) {
            log.info("querySendWeworkContactList multiWeworkMultiQueryParams is empty");
            return resultSet;
        }
        // As with chat rooms, externalFlag is set to 1 on each query param in place.
        multiWeworkMultiQueryParams.stream().forEach(a->{
            if (CollectionUtils.isNotEmpty(a.getMultiQueryParams())) {
                a.getMultiQueryParams().forEach(b -> b.setExternalFlag(1));
            }
        });
        String paramsJson = JSON.toJSONString(multiWeworkMultiQueryParams, new SerializerFeature[]{SerializerFeature.WriteMapNullValue});
        log.info("query multiWechat multiSelectContact with params={}, userId = {}", paramsJson,currentUserInfo.getId());
        WeWorkStopWatch timer = new WeWorkStopWatch("querySendWeworkContactList", true, log);
        // 查询多微信多联系人结果
        timer.start("queryMultiWeworkMultiSelectContactResult");
        // A concurrent set, because the async tasks add to it from several threads at once. Rows
        // come out in no particular order.
        Set<WeworkContactResDto> queryResultSet = Sets.newConcurrentHashSet();
        Map<String, Throwable> throwableMap = Maps.newConcurrentMap();
        CompletableFuture.allOf(
                multiWeworkMultiQueryParams.stream().map(wechatContactListReqDto
                        -> {
                    final CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
                        List<WeworkContactResDto> respDtos = weworkContactService.queryMultiSelectWechatContactList(wechatContactListReqDto, currentUserInfo);
                        if (CollectionUtils.isNotEmpty(respDtos)) {
                            queryResultSet.addAll(respDtos);
                        }
                    });
                    return completableFuture.whenComplete((result, throwable) -> {
                        if (Objects.nonNull(throwable)) {
                            throwableMap.put(wechatContactListReqDto.getRobotWeworkId(), throwable);
                            log.info("查询联系人全选数量错误, params={}, exception: ", wechatContactListReqDto, throwable);
                        }
                    });
                }).toArray(CompletableFuture[]::new)
        ).join();
        if (throwableMap != null && throwableMap.size() > 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询数据错误");
        }
        timer.stop();
        log.info("query multiWework multiSelectContact resultSize={}", CollectionUtils.size(queryResultSet));
        if (CollectionUtils.isEmpty(queryResultSet)) {
            timer.print();
            return resultSet;
        }
        // The limit is checked against the gathered result rows: 20000, or 2000 in rd and dev.
        if (checkSelectCount != null && checkSelectCount == true) {
            // 如果总好友数过多 提醒先分解
            int taskMaxSelectCount = 20000;
            if (isXXEnvironment(Environment.rd) || isXXEnvironment(Environment.dev)) {
                taskMaxSelectCount = 2000;
            }
            if (queryResultSet.size() > taskMaxSelectCount) {
                timer.print();
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务选择好友过多，超过" + taskMaxSelectCount);
            }
        }
        timer.start("transferDto");
        // 拼装完整的返回结果 可能存在重复
        for (WeworkContactResDto contactDto : queryResultSet) {
            // Each contact row becomes a target with a single COMMON-role robot. The same contact
            // reached through two robots gives two targets unless SendTargetDto equality merges
            // them.
            RobotDto robotDto = new RobotDto();
            robotDto.setRobotId(contactDto.getRobotWeworkId());
            robotDto.setRole(ChatRoomMemberRole.COMMON);
            resultSet.add(new SendTargetDto(Lists.newArrayList(robotDto), contactDto.getWeworkId(),
                    GroupSendContentType.CONTACT.getValue()));
        }
        timer.stop();
        timer.print();
        return resultSet;
    }

    /**
     * Reduces each target to one sending robot and splits the result into contact and chat room
     * sets. senderTarget must already have two slots: slot 0 receives the contacts and slot 1 the
     * chat rooms. Targets without robots are dropped. The SendTargetDto objects are changed in
     * place: their robot lists are cut to one element.
     */
    @Override
    public void simpleSender(Long bizId, List<SendTargetDto> sendTargetDtos, List<Set<WeworkAndTargetIdDto>> senderTarget) {
        // 2.检查并填充发送机器人
        if (CollectionUtils.isNotEmpty(sendTargetDtos)) {
            // The filter is reassigned to the local variable, so the caller's list keeps its
            // targets that have no robots. Only the rest of this method ignores them.
            sendTargetDtos = sendTargetDtos.stream().filter(a -> CollectionUtils.isNotEmpty(a.getRobots())).collect(Collectors.toList());
        }
        if (CollectionUtils.isNotEmpty(sendTargetDtos)) {
            List<SendTargetDto> needSimpleList = Lists.newArrayList();
            for (SendTargetDto sendTargetDto : sendTargetDtos) {
                // Only targets with more than one robot need a choice. Targets with exactly one
                // robot keep it, without an online check.
                if (CollectionUtils.isNotEmpty(sendTargetDto.getRobots()) && (sendTargetDto.getRobots().size() > 1)) {
                    needSimpleList.add(sendTargetDto);
                }
            }
            if (CollectionUtils.isNotEmpty(needSimpleList)) {
                List<String> weworkIds = Lists.newArrayList();
                for (SendTargetDto sendTargetDto : needSimpleList) {
                    for (RobotDto robot : sendTargetDto.getRobots()) {
                        weworkIds.add(robot.getRobotId());
                    }
                }
                // One status call covers every candidate robot of every ambiguous target. A robot
                // can be listed more than once when it serves several targets.
                BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId, weworkIds);
                Map<String, Boolean> weworkIsOnline = Maps.newHashMap();
                // The online map is filled only on a success code. Any other response leaves it
                // empty, so every robot counts as offline and each target falls back to its first
                // robot.
                if (weworksStatus.getCode() == ResponseCodeType.SUCCESS.getCode()) {
                    for (WeworkStatusInfo info : weworksStatus.getData()) {
                        weworkIsOnline.put(info.getWeworkId(), info.isOnline());
                    }
                }
                for (SendTargetDto sendTargetDto : needSimpleList) {
                    List<RobotDto> candidateRobot = Lists.newArrayList();
                    for (RobotDto robot : sendTargetDto.getRobots()) {
                        // Robots missing from the status reply count as offline through
                        // getOrDefault.
                        if (weworkIsOnline.getOrDefault(robot.getRobotId(), false)) {
                            // 在线
                            candidateRobot.add(robot);
                        }
                    }
                    RobotDto right;
                    // Among online robots, the one with the smallest role value wins. If none is
                    // online, the first listed robot is used. Example: robots A, B and C with only
                    // C online gives C; none online gives A.
                    if (candidateRobot.size() > 0) {
                        right = candidateRobot.stream().sorted(Comparator.comparing(a -> a.getRole().getValue())).findFirst().get();
                    } else {
                        right = sendTargetDto.getRobots().get(0);
                    }
                    sendTargetDto.setRobots(Lists.newArrayList(right));
                }
            }

            // 每个发送对象取第一个机器人作为发送方
            Set<WeworkAndTargetIdDto> contactSets = sendTargetDtos.stream().filter(a -> a.getTargetType() == GroupSendContentType.CONTACT.getValue()).map(a -> new WeworkAndTargetIdDto(a.getRobots().get(0).getRobotId(), a.getTargetId())).collect(Collectors.toSet());
            // Chat room pairs also carry the target's ready and sendNow flags, which
            // addGroupSendDetail turns into the detail's status and send time. Contact pairs use
            // the two-argument constructor. Collecting to a set merges pairs that
            // WeworkAndTargetIdDto treats as equal.
            Set<WeworkAndTargetIdDto> chatroomSets = sendTargetDtos.stream().filter(a -> a.getTargetType() == GroupSendContentType.CHAT_ROOM.getValue()).map(a -> new WeworkAndTargetIdDto(a.getRobots().get(0).getRobotId(), a.getTargetId(), a.isReady(), a.isSendNow())).collect(Collectors.toSet());
            // The results go back through the caller's list because the method returns void.
            senderTarget.set(0, contactSets);
            senderTarget.set(1, chatroomSets);
        } else {
            // Empty input still fills both slots with empty sets, never null, so the callers'
            // emptiness checks work the same either way.
            senderTarget.set(0, Sets.newHashSet());
            senderTarget.set(1, Sets.newHashSet());
        }
    }

    /**
     * Chooses how targets are gathered. An immediate send uses the marketing plan condition when
     * fkType is positive, else the manual contact and chat room picks. Any other send type goes
     * through conditionLogic. Results are appended to sendTargetDtos.
     */
    private void calNeedSendTargets(AddOrModReq req, Long bizId, List<SendTargetDto> sendTargetDtos, CurrentUserInfo currentUserInfo) {
        if (req.getSendType() == SendType.NOW.getValue()) {
            if (req.getFkType() != null && req.getFkType() > 0) {
                // 营销计划
                fkLogic(req, bizId, sendTargetDtos);
            } else {
                // 普通群发
                collectContactAndChatRoom(req, sendTargetDtos, currentUserInfo);
            }
        } else {
            // 营销计划存在条件 或者粉丝群存在条件
            List<SendTargetDto> candidateSendTargets = Lists.newArrayList();
            // A true result means the conditional setup cannot be used, for example because the
            // condition or the member threshold is missing. Nothing is added, and the task may
            // still be saved without recipients.
            if (conditionLogic(req, bizId, currentUserInfo, candidateSendTargets)) {
                return;
            }
            if (CollectionUtils.isEmpty(candidateSendTargets)) {
                return;
            }
            sendTargetDtos.addAll(candidateSendTargets);
        }
    }

    /**
     * Contacts are added before chat rooms. Both queries apply the selection limit, so either one
     * can abort the save.
     */
    private void collectContactAndChatRoom(AddOrModReq req, List<SendTargetDto> sendTargetDtos, CurrentUserInfo currentUserInfo) {
        // 读取联系人
        Set<SendTargetDto> sendContacts = querySendWeworkContactList(req.getGroupsendContact(), true, currentUserInfo);
        if (CollectionUtils.isNotEmpty(sendContacts)) {
            sendTargetDtos.addAll(sendContacts);
        }
        // 读取群
        Set<SendTargetDto> sendChatRooms = querySendChatRoomList(req.getGroupsendChatRoom(), true, currentUserInfo);
        if (CollectionUtils.isNotEmpty(sendChatRooms)) {
            sendTargetDtos.addAll(sendChatRooms);
        }
    }

    /**
     * Fills candidateSendTargets for non-immediate sends and returns true when the condition
     * cannot be used. Marketing-linked requests need both a parseable condition and a positive
     * peopleCountReach. Only the chat room QR-code plan type then adds targets: rooms that
     * currently match and have reached the member count, all marked to send now. Without fkType,
     * the manual picks are used.
     */
    private boolean conditionLogic(AddOrModReq req, Long bizId, CurrentUserInfo currentUserInfo, List<SendTargetDto> candidateSendTargets) {
        if (req.getFkType() != null && req.getFkType() > 0) {
            MarketingCondition marketingCondition = null;
            try {
                // A parse failure only prints the stack trace, which leaves marketingCondition
                // null, and the next check then returns true.
                marketingCondition = JacksonUtils.getInstance().readValue(req.getCondition(), MarketingCondition.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 如果没有营销条件 无法使用条件发送
            if (marketingCondition == null) {
                return true;
            }
            // 如果没有人数条件 无法使用条件发送
            if (req.getPeopleCountReach() == null || req.getPeopleCountReach() <= 0) {
                return true;
            }
            // 存在条件
            if (marketingCondition.getType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()) {
                // 群活码
                // 查询当前符合条件的所有群
                List<SendTargetDto> list = groupSendFkBizService.queryCurrentMatchedTargetByMarketCondition(marketingCondition, req.getFkTaskId(), bizId);
                // Rooms at or above the threshold are ready. For example, with peopleCountReach
                // 100, a room of 120 members qualifies and one of 80 does not.
                Set<String> peopleNumReadyChatRooms = peopleNumReadyChatRooms(req, bizId, list);
                // Only chat room targets that are ready are kept, so any contact targets from the
                // marketing query are dropped here.
                List<SendTargetDto> result = list.stream().filter(a -> a.getTargetType() == GroupSendContentType.CHAT_ROOM.getValue() && peopleNumReadyChatRooms.contains(a.getTargetId())).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(result)) {
                    return true;
                }
                // sendNow makes addGroupSendDetail stamp the creation time as the send time
                // instead of the scheduled one.
                result.forEach(a -> a.setSendNow(true));
                candidateSendTargets.addAll(result);
            }
        } else {
            Set<SendTargetDto> sendChatRooms = querySendChatRoomList(req.getGroupsendChatRoom(), true, currentUserInfo);
            if (CollectionUtils.isNotEmpty(sendChatRooms)) {
                // With a threshold, rooms below it are marked not ready, which stores their
                // details as TO_BE_QUERY. Rooms at or above it are marked to send now. Without a
                // threshold, every room keeps its default flags.
                if (req.getPeopleCountReach() != null && req.getPeopleCountReach() > 0) {
                    Set<String> peopleNumReadyChatRooms = peopleNumReadyChatRooms(req, bizId, sendChatRooms);
                    sendChatRooms.stream().forEach(a -> {
                        if (!peopleNumReadyChatRooms.contains(a.getTargetId())) {
                            a.setReady(false);
                        } else {
                            a.setSendNow(true);
                        }
                    });
                }
                candidateSendTargets.addAll(sendChatRooms);
            }
            // Contacts are never filtered by a threshold. They are appended after the chat rooms
            // unchanged.
            Set<SendTargetDto> sendContacts = querySendWeworkContactList(req.getGroupsendContact(), true, currentUserInfo);
            if (CollectionUtils.isNotEmpty(sendContacts)) {
                candidateSendTargets.addAll(sendContacts);
            }
        }
        return false;
    }

    /**
     * fkType 1 and 2 read the stored marketing condition and add every target that matches it now
     * and has at least one robot. Any other fkType, a blank condition or a condition that cannot
     * be parsed adds nothing.
     */
    private void fkLogic(AddOrModReq req, Long bizId, List<SendTargetDto> sendTargetDtos) {
        switch (req.getFkType()) {
            case 1:
            case 2:
                // 营销计划和粉丝群活码
                if (StringUtils.isNotBlank(req.getCondition())) {
                    MarketingCondition marketingCondition = null;
                    try {
                        marketingCondition = JacksonUtils.getInstance().readValue(req.getCondition(), MarketingCondition.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // 如果没有营销条件 无法使用条件发送
                    if (marketingCondition == null) {
                        return;
                    }
                    // 存在条件 查询出当前符合条件的所有对象
                    List<SendTargetDto> temList = groupSendFkBizService.queryCurrentMatchedTargetByMarketCondition(marketingCondition, req.getFkTaskId(), bizId);
                    if (CollectionUtils.isNotEmpty(temList)) {
                        temList = temList.stream().filter(a -> CollectionUtils.isNotEmpty(a.getRobots())).collect(Collectors.toList());
                        sendTargetDtos.addAll(temList);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the ids of the given chat room targets whose stored member count is at least
     * peopleCountReach. Contact targets are ignored. Without a positive threshold the result is
     * empty, so callers that test membership treat every room as not ready.
     */
    private Set<String> peopleNumReadyChatRooms(AddOrModReq req, Long bizId, Collection<SendTargetDto> chatRoomIds) {
        List<String> candidateChatRoomIds = chatRoomIds.stream().filter(a -> a.getTargetType() == GroupSendContentType.CHAT_ROOM.getValue()).map(a -> a.getTargetId()).collect(Collectors.toList());
        if (req.getPeopleCountReach() != null && req.getPeopleCountReach() > 0) {
            // 达到指定群数状态
            List<WeworkChatRoom> chatRooms = weworkChatRoomMapper.queryChatRoomByChatRoomIds(candidateChatRoomIds, bizId);
            // Only rooms found for this bizId can qualify. A room id the mapper does not return is
            // left out of the ready set.
            Set<String> readyChatRooms = chatRooms.stream().filter(a -> a.getMemberCount() >= req.getPeopleCountReach()).map(a -> a.getChatRoomId()).collect(Collectors.toSet());
            return readyChatRooms;
        }
        return Sets.newHashSet();
    }

    /**
     * Complement of peopleNumReadyChatRooms among the rooms the mapper finds: rooms whose member
     * count is below the threshold. Without a positive threshold, every candidate chat room id
     * counts as not ready.
     */
    private Set<String> notReadyChatRooms(AddOrModReq req, Long bizId, Collection<SendTargetDto> chatRoomIds) {
        List<String> candidateChatRoomIds = chatRoomIds.stream().filter(a -> a.getTargetType() == GroupSendContentType.CHAT_ROOM.getValue()).map(a -> a.getTargetId()).collect(Collectors.toList());
        if (req.getPeopleCountReach() != null && req.getPeopleCountReach() > 0) {
            List<WeworkChatRoom> chatRooms = weworkChatRoomMapper.queryChatRoomByChatRoomIds(candidateChatRoomIds, bizId);
            Set<String> notReadyChatRooms = chatRooms.stream().filter(a -> a.getMemberCount() < req.getPeopleCountReach()).map(a -> a.getChatRoomId()).collect(Collectors.toSet());
            return notReadyChatRooms;
        }
        return Sets.newHashSet(candidateChatRoomIds);
    }

    /**
     * Picks one sending robot per chat room. It prefers a random online robot that is not the room
     * owner and otherwise uses the owner id. The map has one entry for every input id, and the
     * value is null when the room has no known owner and no eligible robot.
     */
    @Override
    public Map<String, String> findSuitableChatRoomRobotSender(Collection<String> chatRoomIds, Long bizId) {
        log.info("findSuitableChatRoomRobotSender with chatRoomIds={}", chatRoomIds);
        if (CollectionUtils.isEmpty(chatRoomIds)) {
            return Maps.newHashMap();
        }
        Map<String, String> result = Maps.newHashMap();
        List<WeworkReportChatRoom> list = Lists.newArrayList();
        // Ids are queried 50 at a time, so 120 rooms give three calls of 50, 50 and 20. The same
        // partitions are reused for the owner lookup.
        List<List<String>> partition = Lists.partition(Lists.newArrayList(chatRoomIds), 50);
        // 查询对应的机器人号
        partition.forEach(subList -> {
            List<WeworkReportChatRoom> findRobots = weworkReportChatRoomMapper.queryRobotByChatRoomIds(subList, bizId);
            if (CollectionUtils.isNotEmpty(findRobots)) {
                list.addAll(findRobots);
            }
        });
        // 查询群主身份
        Map<String, String> chatRoomId2Owner = Maps.newHashMap();
        // A robot present in several rooms is listed once per room in the status request.
        List<String> weworkIds = list.stream().map(a -> a.getWeworkId()).collect(Collectors.toList());
        partition.forEach(subList -> {
            Map<String, String> tem = weworkChatRoomMapper.queryOwnerByChatRoomIds(subList);
            if (MapUtils.isNotEmpty(tem)) {
                chatRoomId2Owner.putAll(tem);
            }
        });
        // 查询机器人在线情况
        BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId, weworkIds);
        Map<String, Boolean> weworkIsOnline = Maps.newHashMap();
        if (weworksStatus.getCode() == ResponseCodeType.SUCCESS.getCode()) {
            for (WeworkStatusInfo info : weworksStatus.getData()) {
                weworkIsOnline.put(info.getWeworkId(), info.isOnline());
            }
        }
        Map<String, List<String>> chatRoomId2Candidate =
                list.stream().collect(Collectors.groupingBy(WeworkReportChatRoom::getChatRoomId, Collectors.mapping(a -> a.getWeworkId(), Collectors.toList())));
        for (String chatRoomId : chatRoomIds) {
            String owner = chatRoomId2Owner.get(chatRoomId);
            List<String> candidate = chatRoomId2Candidate.getOrDefault(chatRoomId, Lists.newArrayList());
            // The owner is excluded first, then offline robots. As above, robots missing from a
            // status reply count as offline.
            List<String> leftNoOwner = candidate.stream().filter(a -> !a.equals(owner) && weworkIsOnline.getOrDefault(a, false)).collect(Collectors.toList());
            String robot = null;
            if (CollectionUtils.isNotEmpty(leftNoOwner)) {
                // nextInt's upper bound is exclusive, so the index always falls inside the list.
                // Example: room R with owner A, B online and C offline gives B; with only A
                // listed, A is returned.
                robot = leftNoOwner.get(RandomUtils.nextInt(0, leftNoOwner.size()));
            } else {
                robot = owner;
            }
            result.put(chatRoomId, robot);
        }
        return result;
    }

    /**
     * Guards an edit. The task must exist and not be deleted. A task with fkType 1 must keep the
     * same fkType and fkTaskId. An enabled task may be edited only while its send status is
     * TO_BE_SEND. When no subtask is still at or below TO_BE_SEND, a task whose details all
     * finished with none failed is rejected.
     */
    public void validateTaskStatus(AddOrModReq req, MessageGroupSendTask task) {
        if (task == null || task.getIsDeleted() == 1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务不存在不能修改");
        }
        // Only fkType 1 is locked to its link. For tasks of other types, the request may change
        // fkType and fkTaskId.
        if (task.getFkType() == 1) {
            checkArgument(task.getFkType().equals(req.getFkType()), "活码任务不可修改为非活码任务");
            checkArgument(task.getFkTaskId().equals(req.getFkTaskId()), "活码任务不可换绑");
        }
        // A disabled task skips this check, which is how a started task becomes editable: disable
        // it first.
        if (task.getTaskStatus().equals(TaskStatus.NORMAL.getValue())) {
            checkArgument(task.getSendStatus() == SendStatus.TO_BE_SEND.getValue(), "任务已启动不可编辑,请先禁用任务");
        }
        List<MessageGroupSendSubtask> subtasks = groupSendSubtaskMapper.queryByTaskId(req.getTaskId());
        // Statuses at or below the TO_BE_SEND value count as not started, so any such subtask lets
        // the edit through without looking at detail counts.
        List<MessageGroupSendSubtask> notStartSubTasks = subtasks.stream()
                .filter(a -> a.getSendStatus() <= SendStatus.TO_BE_SEND.getValue())
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(notStartSubTasks)) {
            // The code takes the first row and expects the mapper to return one row for the single
            // task id it is given.
            List<Id2StatusCount> id2StatusCounts = groupSendDetailMapper.queryEveryStatusCountByTaskIds(newArrayList(task.getId()));
            Id2StatusCount id2StatusCount = id2StatusCounts.get(0);
            // Example: fail 0, finished 30, sending 0, to-be-sent 0 is rejected. One failed
            // detail, or any detail still pending, allows the edit.
            if (id2StatusCount.getFailCount() == 0 && id2StatusCount.getFinishedCount() > 0
                    && id2StatusCount.getSendingCount() == 0 && id2StatusCount.getTobeSendCount() == 0) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务已经发送成功不可更新");
            }
        }
    }

    /**
     * Builds and inserts the task row with status TO_BE_SEND and NORMAL and stores the full
     * request as JSON. The code is the millisecond timestamp followed by the string from
     * getRandomNumber(3).
     */
    private MessageGroupSendTask addGroupSendTask(AddOrModReq req, CurrentUserInfo currentUserInfo) {
        String taskCode = System.currentTimeMillis() + RandomIntUtils.getRandomNumber(3);
        Date now = new Date();
        String paramsJson = null;
        try {
            paramsJson = JacksonUtils.getInstance().writeValueAsString(req);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        MessageGroupSendTask task = new MessageGroupSendTask();
        task.setBizId(currentUserInfo.getBizId());
        task.setCorpId(currentUserInfo.getCorpId());
        task.setCode(taskCode);
        task.setCreateBy(currentUserInfo.getId());
        task.setCreateTime(now);
        task.setFkTaskId(req.getFkTaskId());
        task.setFkType(req.getFkType());
        task.setName(req.getTaskName());
        task.setParamsJson(paramsJson);
        task.setSendStatus(SendStatus.TO_BE_SEND.getValue());
        task.setTaskStatus(TaskStatus.NORMAL.getValue());
        task.setSendType(req.getSendType());
        task.setUpdateBy(currentUserInfo.getId());
        task.setUpdateTime(now);
        task.setIsDeleted(0);
        // Later steps read task.getId() to link subtasks and estimate the duration, so this insert
        // must leave the generated id on the object.
        groupSendTaskMapper.insertSelective(task);
        return task;
    }

    /**
     * Inserts up to two subtasks that share the serialized content: a contact subtask when there
     * are contact pairs or the condition type is 1, and a chat room subtask when there are room
     * pairs or the condition is the chat room QR-code type. Details are written only for the sets
     * that are non-empty. A subtask with no details waits on its condition.
     */
    private void saveSubTaskAndDetail(AddOrModReq req, CurrentUserInfo currentUserInfo, MessageGroupSendTask task, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatroomSets) {
        log.info("req={},userId={},taskId={},contactSets={},chatroomSets={}", req, currentUserInfo.getId(), task.getId(), contactSets, chatroomSets);
        String content = null;
        try {
            content = JacksonUtils.getInstance().writeValueAsString(req.getContent());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        String condition = req.getCondition();
        MarketingCondition marketingCondition = null;
        if (StringUtils.isNotEmpty(condition)) {
            try {
                marketingCondition = JacksonUtils.getInstance().readValue(condition, MarketingCondition.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Counts the subtasks inserted. Zero means there were no targets and no condition, and
        // throwing then rolls back the task row inserted just before.
        int subTaskInsertCount = 0;
        // 生成子任务
        if (CollectionUtils.isNotEmpty(contactSets) || (marketingCondition != null && marketingCondition.getType() == 1)) {
            MessageGroupSendSubtask subtask = buildGroupSendSubTask(task.getId(), req.getPeopleCountReach(), req.getSendTime(), content,
                    GroupSendContentType.CONTACT, currentUserInfo.getCorpId(), 1, currentUserInfo.getId(), condition, req.getDeadlineTime());
            groupSendSubtaskMapper.insertSelective(subtask);
            subTaskInsertCount++;
            if (CollectionUtils.isNotEmpty(contactSets)) {
                // 生成对应的明细任务
                addGroupSendDetail(subtask.getId(), req.getSendTime(), SendStatus.TO_BE_SEND, GroupSendContentType.CONTACT, currentUserInfo.getId(), contactSets);
            }
        }
        // A chat room QR-code condition creates this subtask even when no room qualifies yet, so
        // rooms can be attached later.
        if (CollectionUtils.isNotEmpty(chatroomSets) || (marketingCondition != null && marketingCondition.getType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue())) {
            // 群子任务
            MessageGroupSendSubtask subtask = buildGroupSendSubTask(task.getId(), req.getPeopleCountReach(), req.getSendTime(), content,
                    GroupSendContentType.CHAT_ROOM, currentUserInfo.getCorpId(), 1, currentUserInfo.getId(), condition, req.getDeadlineTime());
            groupSendSubtaskMapper.insertSelective(subtask);
            subTaskInsertCount++;
            if (CollectionUtils.isNotEmpty(chatroomSets)) {
                // 生成对应的明细任务
                addGroupSendDetail(subtask.getId(), req.getSendTime(), SendStatus.TO_BE_SEND, GroupSendContentType.CHAT_ROOM, currentUserInfo.getId(), chatroomSets);
            }
        }
        // For example, a scheduled task with no picks and no marketing condition ends here and
        // nothing is saved.
        if (subTaskInsertCount == 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "没有发送对象或条件, 业务异常");
        }
    }

    private MessageGroupSendSubtask buildGroupSendSubTask(Long taskId, Integer peopleCountTrigger, Date sendTime, String content, GroupSendContentType contentType,
                                                          String corpId, Integer subOrder, Long operatorId, String condition, Date deadline) {
        Date now = new Date();
        MessageGroupSendSubtask subtask = new MessageGroupSendSubtask();
        subtask.setContent(content);
        subtask.setContentType(contentType.getValue());
        subtask.setCorpId(corpId);
        subtask.setCreateBy(operatorId);
        subtask.setCreateTime(now);
        subtask.setPeopleCountTrigger(peopleCountTrigger);
        subtask.setSendStatus(SendStatus.TO_BE_SEND.getValue());
        subtask.setSendTime(sendTime);
        subtask.setSubtaskOrder(subOrder);
        subtask.setCondition(condition);
        subtask.setTaskId(taskId);
        subtask.setUpdateBy(operatorId);
        subtask.setUpdateTime(now);
        subtask.setDeadline(deadline);
        // New subtasks start with receiveCount 0, finalTrigger 0, not deleted, and subtask order 1
        // for both types.
        subtask.setReceiveCount(0);
        subtask.setFinalTrigger(0);
        subtask.setIsDeleted(0);
        return subtask;
    }

    /**
     * Creates one detail per sender and target pair under the given subtask. The send time is now
     * for pairs marked sendNow and the scheduled sendTime otherwise. The status is the given one
     * for ready pairs and TO_BE_QUERY for pairs that are not ready.
     */
    private void addGroupSendDetail(Long subTaskId, Date sendTime, SendStatus sendStatus, GroupSendContentType type,
                                    Long operatorId, Collection<WeworkAndTargetIdDto> sendDtos) {
        List<MessageGroupSendDetail> details = sendDtos.stream().map(item -> {
            Date now = new Date();
            MessageGroupSendDetail detail = new MessageGroupSendDetail();
            detail.setCreateBy(operatorId);
            detail.setCreateTime(now);
            detail.setReceiveId(item.getTargetId());
            // Each detail takes its own current time, so rows built in one call may differ by a
            // few milliseconds.
            if (item.isSendNow()) {
                detail.setSendTime(now);
            } else {
                detail.setSendTime(sendTime);
            }
            detail.setReceiveType(type.getValue());
            detail.setSendWeworkId(item.getRobotWeworkId());
            // Chat rooms below the member threshold are stored as TO_BE_QUERY instead of the
            // passed status.
            if (item.isReady()) {
                detail.setStatus(sendStatus.getValue());
            } else {
                detail.setStatus(SendStatus.TO_BE_QUERY.getValue());
            }
            detail.setSubtaskId(subTaskId);
            detail.setUpdateBy(operatorId);
            detail.setUpdateTime(now);
            return detail;
        }).collect(Collectors.toList());
        // Rows are inserted in batches of 50, so 120 details take three batch inserts of 50, 50
        // and 20.
        if (CollectionUtils.isNotEmpty(details)) {
            // 50条插一次
            List<List<MessageGroupSendDetail>> subList = Lists.partition(details, 50);
            subList.forEach(sub -> {
                groupSendDetailMapper.batchInsert(sub);
            });
        }
    }

    /**
     * Deletes a task only while the task and all of its subtasks are TO_BE_SEND. Details are
     * removed first, then subtasks, then the task itself, all as logical deletes that record the
     * operator.
     */
    @Override
    public void deleteTask(IdReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("deleteTask with req={},operatorId={}", req, currentUserInfo.getId());
        req.validate();
        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(req.getId());
        if (task == null || task.getIsDeleted() == 1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "群发任务不存在");
        }
        // 消息状态只为待发送的任务可删除
        if (task.getSendStatus().equals(SendStatus.TO_BE_SEND.getValue())) {
            // 待发送还要看子任务是否是待发送
            List<MessageGroupSendSubtask> groupSendsubtaskList = groupSendSubtaskMapper.queryListByTaskId(task.getId());
            // A task with no subtasks skips this check and is deleted directly.
            if (CollectionUtils.isNotEmpty(groupSendsubtaskList)) {
                Set<Integer> logSendStatusSet = groupSendsubtaskList.stream().map(a -> a.getSendStatus()).collect(Collectors.toSet());
                // The set of distinct subtask statuses must be exactly {TO_BE_SEND}. For example,
                // {TO_BE_SEND, SENDING} has size 2 and is refused.
                if (logSendStatusSet.size() > 1 || !logSendStatusSet.contains(SendStatus.TO_BE_SEND.getValue())) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "消息状态仅为待发送的任务可删除");
                }
            }
            // 批量删除还未发送的子任务以及详情
            List<MessageGroupSendSubtask> subtasks = groupSendSubtaskMapper.queryByTaskId(req.getId());
            // The subtask query runs only when subtasks exist, and the details are deleted by
            // those subtask ids.
            if (CollectionUtils.isNotEmpty(subtasks)) {
                List<Long> subTaskIds = subtasks.stream().map(a -> a.getId()).collect(Collectors.toList());
                groupSendDetailMapper.logicDeleteBySubTaskId(subTaskIds, currentUserInfo.getId());
                groupSendSubtaskMapper.logicDeleteByTaskIds(newArrayList(req.getId()), currentUserInfo.getId());
            }
            // 删除任务
            groupSendTaskMapper.logicDeleteById(req.getId(), currentUserInfo.getId());
        } else {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "只有待执行的任务可删除");
        }
    }

    /**
     * Switches a task between BANED and NORMAL. Banning fails when the task is already banned, or
     * when it is ALREADY_SEND and its subtask counts show no failures. Enabling works only from
     * BANED. The actual change is made by groupSendTaskService.
     */
    @Override
    public void editTaskStatus(EditTaskStatusReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("editTaskStatus with req={},operatorId={}", req, currentUserInfo.getId());
        req.validate();
        Long taskId = req.getTaskId();
        Integer taskStatus = req.getTaskStatus();
        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(taskId);
        // Counts come from the subtask mapper here. When no row comes back, the count is null and
        // the ban rule on finished tasks does not apply.
        List<Id2StatusCount> taskId2StatusCounts = groupSendSubtaskMapper.queryEveryStatusCountByTaskIds(newHashSet(taskId));
        Id2StatusCount id2StatusCount = null;
        if (CollectionUtils.isNotEmpty(taskId2StatusCounts)) {
            id2StatusCount = taskId2StatusCounts.get(0);
        }
        if (taskStatus.equals(TaskStatus.BANED.getValue())) {
            if (task.getTaskStatus().equals(TaskStatus.BANED.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该任务已经禁用");
            } else {
                // A finished task with at least one failed count can still be banned.
                if (task.getSendStatus() == SendStatus.ALREADY_SEND.getValue()
                        && id2StatusCount != null && id2StatusCount.getFailCount().intValue() == 0) {
                    throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "已执行成功的任务不可禁用");
                }
            }
        }
        // Any value other than BANED falls through to enableTask at the end, so this check is the
        // only guard on that path.
        if (taskStatus.equals(TaskStatus.NORMAL.getValue())) {
            if (!task.getTaskStatus().equals(TaskStatus.BANED.getValue())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "只有禁用任务可启用");
            }
        }
        if (taskStatus.equals(TaskStatus.BANED.getValue())) {
            // 禁用任务
            groupSendTaskService.disableTask(taskId, currentUserInfo.getId());
        } else {
            // 启用任务
            groupSendTaskService.enableTask(taskId, currentUserInfo.getId());
        }
    }

    @Override
    public List<GroupSendTaskListRespDto> taskList(GroupSendTaskListReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("taskList with req={},operatorId={}", req, currentUserInfo.getId());
        req.validate();
        Long userId = currentUserInfo.getId();
        List<GroupSendTaskListRespDto> resultList = new ArrayList<>();
        // A missing page object is replaced so the total count and page size below have somewhere
        // to go. The caller reads them back from the request.
        if (req.getPageDto() == null) {
            req.setPageDto(new PageDto());
        }
        Set<Long> manageUserIds = Sets.newHashSet();
        // The task query is limited to the users this operator manages, in addition to the bizId.
        manageUserIds = userRoleCommonService.getManageUserIds();
        MsgGroupSendTaskQueryDto taskQueryDto = req.to();
        taskQueryDto.setBizId(currentUserInfo.getBizId());
        taskQueryDto.setManageUserIds(manageUserIds);
        List<MessageGroupSendTask> groupSendTaskList = groupSendTaskMapper.queryTaskList(taskQueryDto);
        if (CollectionUtils.isEmpty(groupSendTaskList)) {
            return new ArrayList<>();
        }
        // The total count runs only when the page has rows, so an empty page returns before the
        // count is set.
        req.getPageDto().setCount(groupSendTaskMapper.queryTaskListCount(taskQueryDto));
        req.getPageDto().setCurPageCount(groupSendTaskList.size());
        Set<Long> userIdSet = groupSendTaskList.stream().map(a -> a.getCreateBy()).collect(Collectors.toSet());
        userIdSet.addAll(groupSendTaskList.stream().map(a -> a.getUpdateBy()).collect(Collectors.toSet()));
        Map<Long, String> userId2NameMap = null;
        Map<Long, String> userId2NickNameMap = null;
        List<UserRespDto> userList = userCommonService.queryUserByIds(userIdSet);
        if (CollectionUtils.isNotEmpty(userList)) {
            // The supplier and accumulator form of collect uses HashMap.put, which accepts null
            // names and keeps the last value for a repeated id. Collectors.toMap would throw on
            // either. If no users are found, both maps stay null.
            userId2NameMap = userList.stream().collect(HashMap::new, (m, a) -> m.put(a.getId(), a.getName()), HashMap::putAll);
            userId2NickNameMap = userList.stream().collect(HashMap::new, (m, a) -> m.put(a.getId(), a.getNickname()), HashMap::putAll);
        }
        Set<Long> taskIdSet = groupSendTaskList.stream().map(a -> a.getId()).collect(Collectors.toSet());
        List<TaskSendTimeDto> taskSendTimeDtoList = groupSendSubtaskMapper.queryTaskSendTime(taskIdSet);
        Map<Long, TaskSendTimeDto> taskId2SendTimeMap = Maps.newHashMap();
        // toMap without a merge function throws if the mapper returns two rows for one task id.
        if (CollectionUtils.isNotEmpty(taskSendTimeDtoList)) {
            taskId2SendTimeMap = taskSendTimeDtoList.stream()
                    .collect(Collectors.toMap(a -> a.getTaskId(), a -> a));
        }
        // 任务对应的报文
        Map<Long, String> taskId2Content = groupSendSubtaskMapper.queryContentByTaskIds(taskIdSet);
        // silk语音补充mp3地址
        convertSilkVoice2Mp3(taskId2Content);
        Map<Long, String> taskId2ParamStr = groupSendTaskMapper.queryParamStrByTaskIds(taskIdSet);
        List<MessageGroupSendSubtask> subTasks = groupSendSubtaskMapper.queryListByTaskIds(taskIdSet);
        // The earliest subtask send time is kept per task using minBy, and subtasks without a send
        // time are skipped.
        Map<Long, Date> taskId2SendTime = subTasks.stream().filter(a -> a.getSendTime() != null).collect(Collectors.toMap(MessageGroupSendSubtask::getTaskId, MessageGroupSendSubtask::getSendTime, BinaryOperator.minBy(Date::compareTo)));
        Map<Long, Date> taskId2FinishedTime = groupSendDetailMapper.queryTaskFinishedTime(taskIdSet);
        Map<Long, Date> taskId2DeadlineTime = groupSendSubtaskMapper.queryTaskDeadline(taskIdSet);
        Map<Long, List<WeworkAccountDetailDto>> taskId2wechatAccountList = this.getTaskId2WechatAccountListMap(taskIdSet);
        // 进度
        Map<Long, MsgGroupSendTaskProcessRespDto> processMap = this.queryProcess(taskIdSet);
        for (MessageGroupSendTask task : groupSendTaskList) {
            GroupSendTaskListRespDto msgGroupSendTaskListRespDto = GroupSendTaskListRespDto.from(task, userId2NameMap, userId2NickNameMap, taskId2SendTimeMap,
                    taskId2wechatAccountList, taskId2FinishedTime, processMap, taskId2Content, taskId2ParamStr, taskId2DeadlineTime);
            // Example: with the earliest send time T and a duration of 600, the estimated finish
            // time is T plus 600 seconds. A missing or zero duration leaves the field unset.
            if (MapUtils.isNotEmpty(taskId2SendTime)) {
                Date sendTime = taskId2SendTime.get(task.getId());
                Integer duration = task.getDuration();
                if (sendTime != null && duration != null && duration > 0) {
                    msgGroupSendTaskListRespDto.setEstFinishTime(DateUtils.addSeconds(sendTime, duration));
                }
            }
            resultList.add(msgGroupSendTaskListRespDto);
        }
        return resultList;
    }

    /**
     * Adds a url2 field to voice messages whose url ends in .silk and writes each task's content
     * back as fastjson. The map is changed in place, so the modified content is what taskList
     * passes to the response.
     */
    private void convertSilkVoice2Mp3(Map<Long, String> taskId2Content) {
        Set<String> silkUrls = Sets.newHashSet();
        // The first pass gathers the distinct .silk voice urls across all task contents.
        for (String content : taskId2Content.values()) {
            List<UniformMsgDto> groupMessageContentDtos = JSON.parseArray(content, UniformMsgDto.class);
            Set<String> urls = groupMessageContentDtos.stream().filter(a -> a.getType() == AutoReplyMessageType.VOICE.getValue() && a.getUrl().endsWith(".silk")).map(a -> a.getUrl()).collect(Collectors.toSet());
            silkUrls.addAll(urls);
        }
        Map<String, String> silkUrl2Mp3Map = Maps.newHashMap();
        // The second pass parses each content again and sets url2 from a lookup keyed by the silk
        // url, with an empty string when the key is missing.
        for (Long taskId : taskId2Content.keySet()) {
            String content = taskId2Content.get(taskId);
            List<UniformMsgDto> groupMessageContentDtos = JSON.parseArray(content, UniformMsgDto.class);
            for (UniformMsgDto dto : groupMessageContentDtos) {
                if (dto.getType() == AutoReplyMessageType.VOICE.getValue() && dto.getUrl().endsWith(".silk")) {
                    String mp3Url = silkUrl2Mp3Map.getOrDefault(dto.getUrl(), "");
                    dto.setUrl2(mp3Url);
                }
            }
            // This put replaces the value of a key that is already present while its key set is
            // iterated.
            taskId2Content.put(taskId, JSON.toJSONString(groupMessageContentDtos));
        }
    }

    /**
     * Maps each task to the distinct robot accounts that appear as senders in its details. Tasks
     * without details are missing from the map.
     */
    private Map<Long, List<WeworkAccountDetailDto>> getTaskId2WechatAccountListMap(Set<Long> taskIdSet) {
        Map<Long, List<WeworkAccountDetailDto>> taskId2wechatAccountList = Maps.newHashMap();
        List<DetailDto> detailDtos = groupSendDetailMapper.querySendWeworkIdsByTaskId(taskIdSet);
        if (CollectionUtils.isEmpty(detailDtos)) {
            return taskId2wechatAccountList;
        }
        Map<Long, List<DetailDto>> taskId2List = detailDtos.stream().collect(Collectors.groupingBy(a -> a.getTaskId()));
        Set<String> wechatIds = detailDtos.stream().map(a -> a.getSendWeworkId()).collect(Collectors.toSet());
        // queryWeworkAccountDetailDto returns one dto for every requested id, with blank fields
        // for unknown accounts, so the lookups below always find a dto.
        Map<String, WeworkAccountDetailDto> wechatId2AccountDetailDtos = this.queryWeworkAccountDetailDto(wechatIds).stream().collect(Collectors.toMap(a -> a.getWeworkId(), a -> a));
        for (Map.Entry<Long, List<DetailDto>> longListEntry : taskId2List.entrySet()) {
            Long taskId = longListEntry.getKey();
            Set<String> sendWechatIds = longListEntry.getValue().stream().map(a -> a.getSendWeworkId()).collect(Collectors.toSet());
            Set<WeworkAccountDetailDto> detailDtos1 = Sets.newHashSet();
            // Collecting into a set first removes duplicate dtos, and the list order that follows
            // is unspecified.
            for (String sendWechatId : sendWechatIds) {
                WeworkAccountDetailDto dto = wechatId2AccountDetailDtos.get(sendWechatId);
                detailDtos1.add(dto);
            }
            taskId2wechatAccountList.put(taskId, Lists.newArrayList(detailDtos1));
        }
        return taskId2wechatAccountList;
    }

    /**
     * Builds a progress entry per task from the detail counts for failed, sending, to-be-sent and
     * finished. The dto then derives its total and completed numbers. Tasks with no count row get
     * no entry.
     */
    private Map<Long, MsgGroupSendTaskProcessRespDto> queryProcess(Collection<Long> taskIds) {
        if (CollectionUtils.isEmpty(taskIds)) {
            return Maps.newHashMap();
        }
        Map<Long, MsgGroupSendTaskProcessRespDto> resultMap = Maps.newHashMap();
        List<Id2StatusCount> list = groupSendDetailMapper.queryEveryStatusCountByTaskIds(taskIds);
        for (Id2StatusCount id2StatusCount : list) {
            MsgGroupSendTaskProcessRespDto dto = new MsgGroupSendTaskProcessRespDto();
            dto.setFailedTaskNum(id2StatusCount.getFailCount());
            dto.setSendingTaskNum(id2StatusCount.getSendingCount());
            dto.setTobeSendTaskNum(id2StatusCount.getTobeSendCount());
            dto.setAlreadySendTaskNum(id2StatusCount.getFinishedCount());
            dto.calAllTaskNumAndComplateTaskNum();
            resultMap.put(id2StatusCount.getId(), dto);
        }
        return resultMap;
    }

    /**
     * Turns the status filter into a set. Null gives an empty set, 0 and -1 both give {-1, 0}, and
     * any other value gives just itself. For example, 0 or -1 gives {-1, 0} and 2 gives {2}.
     */
    private Set<Integer> getStatus(Integer detailStatus) {
        if (detailStatus == null) {
            return Sets.newHashSet();
        }
        switch (detailStatus) {
            case 0:
            case -1:
                return Sets.newHashSet(-1, 0);
            default:
                return Sets.newHashSet(detailStatus);
        }
    }

    /**
     * Lists one task's detail rows with optional paging and filters by receiver type and status.
     * Each row is enriched with the sender's nickname, the receiver's name and avatar, and its
     * subtask's content.
     */
    @Override
    public List<GroupSendDetailStatusRespDto> taskStatus(GroupSendDetailStatusReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        log.info("taskStatus with req={},operatorId={}", req, currentUserInfo.getId());
        req.validate();
        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(req.getId());
        checkArgument(task != null && task.getIsDeleted() == 0, "消息日志不存在");

        // The status set and the paging object go to both the list query and the count query, so
        // the count matches the list's filters.
        List<MessageGroupSendDetailDto> messageGroupSendDetailList = groupSendDetailMapper.queryDetailListByTaskId(req.getId(), req.getContentType(),
                getStatus(req.getDetailStatus()), true, req.getPageDto());

        if (req.getPageDto() != null) {
            Integer count = groupSendDetailMapper.queryCountByTaskId(req.getId(), req.getContentType(), getStatus(req.getDetailStatus()));
            req.getPageDto().setCount(count);
            req.getPageDto().setCurPageCount(messageGroupSendDetailList.size());
        }
        // <员工weworkId,昵称>
        Map<String, String> weworkIdNickNameMap = getWeworkId2NickNameMap(messageGroupSendDetailList);
        List<MessageGroupSendDetailDto> contactList = Lists.newArrayList();
        List<MessageGroupSendDetailDto> chatroomList = Lists.newArrayList();
        // Rows are split by receiver type so that chat rooms and contacts are each looked up in
        // one batch. Rows of any other type go into neither list and get no receiver fields.
        for (MessageGroupSendDetailDto messageGroupSendDetailDto : messageGroupSendDetailList) {
            if (messageGroupSendDetailDto.getReceiveType() == GroupSendContentType.CHAT_ROOM.getValue()) {
                chatroomList.add(messageGroupSendDetailDto);
            } else if (messageGroupSendDetailDto.getReceiveType() == GroupSendContentType.CONTACT.getValue()) {
                contactList.add(messageGroupSendDetailDto);
            }
        }
        List<Long> subTaskIds =
                messageGroupSendDetailList.stream().map(a -> a.getSubtaskId()).distinct().collect(Collectors.toList());
        Map<Long, String> subTaskIds2Content = getDetail2Content(subTaskIds);
        // 获取接收方的昵称
        Map<String, WeworkChatRoom> chatRoomId2ChatRoomMap = Maps.newHashMap();
        chatRoomId2ChatRoomMap = getLastedChatRoomIdNameMap(chatroomList);
        Map<String, WeworkContact> weworkContactIdNameMap = Maps.newHashMap();
        weworkContactIdNameMap = getWeworkContactInfoMap(contactList, task.getCorpId(), task.getBizId());
        List<GroupSendDetailStatusRespDto> messageGroupSendDetailRespDtos = Lists.newArrayList();
        for (MessageGroupSendDetailDto messageGroupSendDetail : messageGroupSendDetailList) {
            GroupSendDetailStatusRespDto messageGroupSendDetailRespDto = new GroupSendDetailStatusRespDto();
            messageGroupSendDetailRespDto.setId(messageGroupSendDetail.getId());
            messageGroupSendDetailRespDto.setSendWeworkNickName(weworkIdNickNameMap.get(messageGroupSendDetail.getSendWeworkId()));
            messageGroupSendDetailRespDto.setContentType(messageGroupSendDetail.getReceiveType());
            if (GroupSendContentType.CHAT_ROOM.getValue() == messageGroupSendDetail.getReceiveType()) {
                WeworkChatRoom weworkChatRoom = chatRoomId2ChatRoomMap.get(messageGroupSendDetail.getReceiveId());
                messageGroupSendDetailRespDto.setReceiveName(weworkChatRoom != null ? weworkChatRoom.getNickname() : "");
                messageGroupSendDetailRespDto.setReceiveAvatar(weworkChatRoom != null ? weworkChatRoom.getAvatar() : "");
            } else if (GroupSendContentType.CONTACT.getValue() == messageGroupSendDetail.getReceiveType()) {
                // The key is sendWeworkId and receiveId joined with no separator. It matches the
                // key built in getWeworkContactInfoMap, so a contact is found per sending robot,
                // not by contact id alone.
                WeworkContact weworkContact = (WeworkContact) MapUtils.getObject(weworkContactIdNameMap, messageGroupSendDetail.getSendWeworkId() + messageGroupSendDetail.getReceiveId());
                if (weworkContact != null) {
                    String receiveName; // 设置备注的将备注名展示出来，否则展示微信原昵称
                    // A non-blank remark is shown instead of the contact's nickname.
                    receiveName = StringUtils.isNotBlank(weworkContact.getRemark()) ? weworkContact.getRemark() : weworkContact.getNickname();
                    messageGroupSendDetailRespDto.setReceiveName(receiveName);
                    messageGroupSendDetailRespDto.setReceiveAvatar(weworkContact.getAvatar());
                    messageGroupSendDetailRespDto.setExternalFlag(weworkContact.getExternalFlag());
                    messageGroupSendDetailRespDto.setCorpName(weworkContact.getCorpName());
                } else {
                    messageGroupSendDetailRespDto.setReceiveName("");
                    messageGroupSendDetailRespDto.setReceiveAvatar("");
                }
            }
            messageGroupSendDetailRespDto.setStatusValue(messageGroupSendDetail.getStatus());
            messageGroupSendDetailRespDto.setStatus(SendStatus.getTypeForWeb(messageGroupSendDetail.getStatus()).getDesc());
            messageGroupSendDetailRespDto.setSendCompleteTime(messageGroupSendDetail.getSendCompleteTime());
            messageGroupSendDetailRespDto.setRemark(messageGroupSendDetail.getRemark());
            messageGroupSendDetailRespDto.setContent(subTaskIds2Content.get(messageGroupSendDetail.getSubtaskId()));
            messageGroupSendDetailRespDtos.add(messageGroupSendDetailRespDto);
        }
        return messageGroupSendDetailRespDtos;
    }

    /**
     * Batch-loads contact records for every sender and receiver pair, scoped to the task's corp
     * and biz. Keys are weworkId followed by contactId, and when two records share a key the later
     * one wins.
     */
    private Map<String, WeworkContact> getWeworkContactInfoMap(List<MessageGroupSendDetailDto> messageGroupSendDetailList,
                                                               String corpId, Long bizId) {
        Map<String, WeworkContact> weworkContactId2InfoMap = new HashMap<>();
        List<WeworkIdAndContactDto> weworkIdAndContactDtoList = new ArrayList<>();
        for (MessageGroupSendDetail groupSendDetail : messageGroupSendDetailList) {
            WeworkIdAndContactDto weworkIdAndContactDto = new WeworkIdAndContactDto();
            weworkIdAndContactDto.setOwnerWeworkId(groupSendDetail.getSendWeworkId());
            weworkIdAndContactDto.setContactWeworkId(groupSendDetail.getReceiveId());
            weworkIdAndContactDtoList.add(weworkIdAndContactDto);
        }
        List<WeworkContact> contactList = wechatContactCommonService.queryContactBatch(weworkIdAndContactDtoList, corpId, bizId);
        if (CollectionUtils.isNotEmpty(contactList)) {
            weworkContactId2InfoMap = contactList.stream().collect(
                    Collectors.toMap(a -> a.getWeworkId() + a.getContactId(), a -> a, (k1, k2) -> k2));
        }
        return weworkContactId2InfoMap;
    }

    private Map<String, WeworkChatRoom> getLastedChatRoomIdNameMap(List<MessageGroupSendDetailDto> chatroomList) {
        if (CollectionUtils.isEmpty(chatroomList)) {
            return new HashMap<>();
        }
        Set<String> chatroomIds = chatroomList.stream().map(a -> a.getReceiveId()).collect(Collectors.toSet());
        List<WeworkChatRoom> chatRooms = weworkChatRoomMapper.queryChatRoomNameByChatroomId(chatroomIds, true);
        // Keyed by chat room id. toMap throws if the mapper returns two rows for the same room.
        return chatRooms.stream().collect(Collectors.toMap(a -> a.getChatRoomId(), Function.identity()));
    }

    private Map<String, String> getWeworkId2NickNameMap(List<MessageGroupSendDetailDto> messageGroupSendDetailList) {
        Set<String> sendWeworkIds = messageGroupSendDetailList.stream().map(MessageGroupSendDetail::getSendWeworkId).collect(Collectors.toSet());
        List<WeworkAccount> weworkAccountList = weworkAccountMapper.queryListByWeworkIds(sendWeworkIds);
        // Keyed by weworkId, so senders without an account row are simply missing from the map and
        // their nickname lookup returns null.
        return weworkAccountList.stream().collect(Collectors.toMap(WeworkAccount::getWeworkId, WeworkAccount::getNickname));
    }

    /**
     * Maps each subtask id to its stored content string. An empty id list gives an empty map
     * without a query.
     */
    private Map<Long, String> getDetail2Content(List<Long> subTaskIds) {
        if (CollectionUtils.isEmpty(subTaskIds)) {
            return Maps.newHashMap();
        }
        Map<Long, String> subTaskIdContent = Maps.newHashMap();
        List<MessageGroupSendSubtask> subTasks = groupSendSubtaskMapper.querySubTaskByIds(subTaskIds);
        for (MessageGroupSendSubtask subTask : subTasks) {
            subTaskIdContent.put(subTask.getId(), subTask.getContent());
        }
        return subTaskIdContent;
    }


    /**
     * Rebuilds the saved request for editing. It reads the stored JSON, overwrites taskId, fkType
     * and fkTaskId from the task row, then fills in display data in this order: card profiles,
     * condition group names, selected contact and room details, the targets already stored for
     * each robot, and robot profiles.
     */
    @Override
    public AddOrModReq taskParamDetail(IdReq req) {
        log.info("query taskParamDetail with taskId={}", req.getId());
        req.validate();
        WeWorkStopWatch timer = new WeWorkStopWatch("taskParamDetail", true, log);
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        timer.start("groupSendTaskPrimarySelect");
        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(req.getId());
        timer.stop();
        if (task == null || task.getIsDeleted() == 1) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务不存在");
        }
        AddOrModReq result = null;
        try {
            result = JacksonUtils.getInstance().readValue(task.getParamsJson(), AddOrModReq.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The identity fields come from the row, not the JSON, so the response always matches the
        // task actually stored.
        result.setTaskId(task.getId());
        result.setFkType(task.getFkType());
        result.setFkTaskId(task.getFkTaskId());
        timer.start("fillContentCardInfo");
        fillContentCardInfo(result, task);
        timer.stop();
        timer.start("fillCondition");
        fillCondition(result, task);
        timer.stop();
        // These sets belong to the result object, so every fill step below changes the response
        // directly.
        Set<MultiSelectWechatContactListReqDto> groupSendContact = result.getGroupsendContact();
        Set<MultiSelectSingleWeworkInChatRoomListReqDto> groupSendChatRoom = result.getGroupsendChatRoom();
        timer.start("fillContactCommonSelected");
        fillContactCommonSelected(task, groupSendContact);
        timer.stop();
        timer.start("fillContactCommonSelected2");
        fillContactCommonSelected2(task, groupSendContact);
        timer.stop();
        timer.start("fillChatRoomCommonSelected");
        fillChatRoomCommonSelected(task, groupSendChatRoom);
        timer.stop();
        timer.start("fillChatRoomCommonSelected2");
        fillChatRoomCommonSelected2(task, groupSendChatRoom);
        timer.stop();
        timer.start("fillRobotInfo");
        fillRobotInfo(task, groupSendContact, groupSendChatRoom);
        timer.stop();
        timer.start("querySendWeworkContactList");
        // These calls run the same concurrent queries and selection limit as a save. A failed
        // per-robot query or a selection over the limit aborts the detail view, and they set
        // externalFlag to 1 on the response's query params.
        querySendWeworkContactList(groupSendContact, true, currentUserInfo);
        timer.stop();
        timer.start("querySendChatRoomList");
        querySendChatRoomList(groupSendChatRoom, true, currentUserInfo);
        timer.stop();
        timer.print();
        return result;
    }

    /**
     * Adds group details to the stored condition. The selected group ids are looked up under the
     * task's plan id and the condition type, and the condition is written back as JSON with a
     * TagDto per id. It does nothing when the condition is empty or the task has no fkTaskId.
     */
    private void fillCondition(AddOrModReq result, MessageGroupSendTask task) {
        if (result == null || StringUtils.isEmpty(result.getCondition())) {
            return;
        }
        if (task == null || task.getFkTaskId() == null) {
            return;
        }

        try {
            MarketingCondition condition = JacksonUtils.getInstance().readValue(result.getCondition(),
                    MarketingCondition.class);
            if (CollectionUtils.isNotEmpty(condition.getSelectedGroup())) {
                List<MarketingPlanGroup> planGroups = marketingPlanGroupMapper
                        .queryGroupNameByGroupIdAndPlanId(task.getFkTaskId(), condition.getType(),
                                condition.getSelectedGroup());
                Map<Long, MarketingPlanGroup> groupId2Entity = planGroups.stream()
                        .collect(Collectors.toMap(MarketingPlanGroup::getId, Function.identity()));
                // Each selected id keeps its place in the list. An id with no matching group gets
                // an empty name and isDeleted 0, and a group that was deleted keeps its name with
                // its stored isDeleted.
                List<TagDto> list = condition.getSelectedGroup().stream().map(a -> {
                    MarketingPlanGroup marketingPlanGroup = groupId2Entity.get(a);
                    String groupName = "";
                    Integer isDeleted = 0;
                    if (marketingPlanGroup != null) {
                        groupName = marketingPlanGroup.getName();
                        isDeleted = marketingPlanGroup.getIsDeleted();
                    }
                    return new TagDto(a, groupName, isDeleted);
                }).collect(Collectors.toList());
                condition.setSelectedGroupDetails(list);
                // Only the condition string is replaced. If parsing or writing fails, the original
                // condition is left as it is.
                result.setCondition(JacksonUtils.getInstance().writeValueAsString(condition));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fillChatRoomCommonSelected2(MessageGroupSendTask task,
                                             Set<MultiSelectSingleWeworkInChatRoomListReqDto> groupSendChatRoom) {
        if (CollectionUtils.isEmpty(groupSendChatRoom)) {
            return;
        }
        // 当前任务已经选择的结果
        List<MessageGroupSendDetail> sendTargets = groupSendDetailMapper
                .querySendReceiveByTaskId(task.getId(), GroupSendContentType.CHAT_ROOM.getValue());
        // Receiver ids of the task's chat room details, grouped by sending robot. For example,
        // details (A, r1), (A, r2) and (B, r3) give A → {r1, r2} and B → {r3}.
        Map<String, Set<String>> sendWeworkId2targetIds =
                sendTargets.stream()
                        .collect(Collectors.groupingBy(a -> a.getSendWeworkId(),
                                Collectors.mapping(a -> a.getReceiveId(), Collectors.toSet())));
        // Every selection entry gets a set, and a robot with no stored rooms gets an empty one.
        for (MultiSelectSingleWeworkInChatRoomListReqDto dto : groupSendChatRoom) {
            Set<String> sendTargetIds = sendWeworkId2targetIds.getOrDefault(dto.getRobotWeworkId(), Sets.newHashSet());
            dto.setAllResult(sendTargetIds);
        }
    }

    /**
     * Contact version of fillChatRoomCommonSelected2. Each robot's selection gets the contact ids
     * already stored as details for this task under that robot.
     */
    private void fillContactCommonSelected2(MessageGroupSendTask task,
                                            Set<MultiSelectWechatContactListReqDto> groupSendContact) {
        if (CollectionUtils.isEmpty(groupSendContact)) {
            return;
        }
        // 当前任务已经选择的结果
        List<MessageGroupSendDetail> sendTargets = groupSendDetailMapper
                .querySendReceiveByTaskId(task.getId(), GroupSendContentType.CONTACT.getValue());
        Map<String, Set<String>> sendWeworkId2targetIds =
                sendTargets.stream()
                        .collect(Collectors.groupingBy(a -> a.getSendWeworkId(),
                                Collectors.mapping(a -> a.getReceiveId(), Collectors.toSet())));
        for (MultiSelectWechatContactListReqDto dto : groupSendContact) {
            Set<String> sendTargetIds = sendWeworkId2targetIds.getOrDefault(dto.getRobotWeworkId(), Sets.newHashSet());
            dto.setAllResult(sendTargetIds);
        }
    }

    /**
     * Adds profile fields to contact-card messages in the content. The sending robot's nickname,
     * avatar and alias come from its account, and the card contact's fields come from that robot's
     * contact list. When the card contact is the robot itself, the robot's own profile is used.
     */
    private void fillContentCardInfo(AddOrModReq result, MessageGroupSendTask task) {
        if (CollectionUtils.isEmpty(result.getContent())) {
            return;
        }
        List<BcardDto> cardMsgDtos = result.getContent().stream()
                .filter(a -> CollectionUtils.isNotEmpty(a.getCards()))
                .flatMap(a -> a.getCards().stream())
                .collect(Collectors.toList());
        Set<String> robotIds = cardMsgDtos.stream().map(a -> a.getWeworkId()).collect(Collectors.toSet());
        List<WeworkAccount> weworkAccountList = weworkAccountMapper.queryByWeworkIdsAndBizId(robotIds, task.getBizId());
        Map<String, WeworkAccount> weworkIdAccount =
                weworkAccountList.stream().collect(Collectors.toMap(a -> a.getWeworkId(), Function.identity()));

        List<WeworkIdAndContactDto> list = cardMsgDtos.stream()
                .map(a -> new WeworkIdAndContactDto(a.getWeworkId(), a.getContactId())).collect(Collectors.toList());
        List<WeworkContact> contactList =
                wechatContactCommonService.queryContactBatch(list, task.getCorpId(), task.getBizId());
        // The key joins weworkId, contactId and "$$" with no separator. Lookups build it the same
        // way, and toMap throws if two contacts produce the same key.
        Map<String, WeworkContact> key2ContactInfo =
                contactList.stream().collect(Collectors.toMap(
                        a -> StringUtils.join(new String[]{a.getWeworkId(), a.getContactId(), "$$"}),
                        Function.identity()));

        for (BcardDto cardMsgDto : cardMsgDtos) {
            WeworkAccount robotInfo = weworkIdAccount.get(cardMsgDto.getWeworkId());
            if (robotInfo != null) {
                cardMsgDto.setNickname(robotInfo.getNickname());
                cardMsgDto.setAvatar(robotInfo.getAvatar());
                cardMsgDto.setAlias(robotInfo.getAlias());
            }
            String key = StringUtils.join(new String[]{cardMsgDto.getWeworkId(), cardMsgDto.getContactId(), "$$"});
            WeworkContact contactInfo = key2ContactInfo.get(key);
            if (contactInfo != null) {
                cardMsgDto.setContactNickname(contactInfo.getNickname());
                cardMsgDto.setContactAvatar(contactInfo.getAvatar());
                cardMsgDto.setContactAlias(contactInfo.getAlias());
            } else {
                // Used only when no contact record exists. A card that names the sending robot
                // itself takes the robot's profile as the contact profile.
                if (robotInfo != null && cardMsgDto.getContactId().equals(robotInfo.getWeworkId())) {
                    // 本身就是推荐自己
                    cardMsgDto.setContactNickname(robotInfo.getNickname());
                    cardMsgDto.setContactAvatar(robotInfo.getAvatar());
                    cardMsgDto.setContactAlias(robotInfo.getAlias());
                }
            }
        }
    }

    /**
     * Attaches each selection's robot avatar, nickname, id and corp name. The accounts are loaded
     * in one query per biz and the corp names in one query per set of corps. Selections whose
     * robot has no account are left without robot info.
     */
    private void fillRobotInfo(MessageGroupSendTask task, Set<MultiSelectWechatContactListReqDto> groupSendContact,
                               Set<MultiSelectSingleWeworkInChatRoomListReqDto> groupSendChatRoom) {
        List<String> robotIds = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(groupSendContact)) {
            robotIds.addAll(groupSendContact.stream().map(a -> a.getRobotWeworkId()).collect(Collectors.toSet()));
        }
        if (CollectionUtils.isNotEmpty(groupSendChatRoom)) {
            robotIds.addAll(groupSendChatRoom.stream().map(a -> a.getRobotWeworkId()).collect(Collectors.toSet()));
        }
        if (CollectionUtils.isEmpty(robotIds)) {
            return;
        }
        List<WeworkAccount> weworkAccountList = weworkAccountMapper.queryByWeworkIdsAndBizId(robotIds, task.getBizId());
        Map<String, WeworkAccount> robotId2Account =
                weworkAccountList.stream().collect(Collectors.toMap(a -> a.getWeworkId(), Function.identity()));
        // A corp with no name in the result shows an empty string.
        Set<String> corpIds = weworkAccountList.stream().map(a -> a.getCorpId()).collect(Collectors.toSet());
        Map<String, String> corpId2CorpName = weworkCorporationMapper.queryCorpNameByCorpIds(corpIds);
        if (CollectionUtils.isNotEmpty(groupSendContact)) {
            groupSendContact.stream().forEach(a -> {
                WeworkAccount account = robotId2Account.get(a.getRobotWeworkId());
                if (account == null) {
                    return;
                }
                a.setRobotInfo(new ContactInfo(account.getAvatar(), account.getNickname(), account.getWeworkId(), corpId2CorpName.getOrDefault(account.getCorpId(), "")));
            });
        }
        if (CollectionUtils.isNotEmpty(groupSendChatRoom)) {
            groupSendChatRoom.stream().forEach(a -> {
                WeworkAccount account = robotId2Account.get(a.getRobotWeworkId());
                if (account == null) {
                    return;
                }
                a.setRobotInfo(new ContactInfo(account.getAvatar(), account.getNickname(), account.getWeworkId(), corpId2CorpName.getOrDefault(account.getCorpId(), "")));
            });
        }
    }


    /**
     * Fills each chat room selection with the details of the rooms in its commonSelect list,
     * keeping the list order. All ids are fetched in one query, and ids the query does not find
     * are left out.
     */
    private void fillChatRoomCommonSelected(MessageGroupSendTask task,
                                            Set<MultiSelectSingleWeworkInChatRoomListReqDto> groupSendChatRoom) {
        Set<String> chatroomIds = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(groupSendChatRoom)) {
            for (MultiSelectSingleWeworkInChatRoomListReqDto chatRoomListReqDto : groupSendChatRoom) {
                if (CollectionUtils.isNotEmpty(chatRoomListReqDto.getCommonSelect())) {
                    chatroomIds.addAll(chatRoomListReqDto.getCommonSelect());
                }
            }
        }
        if (CollectionUtils.isNotEmpty(chatroomIds)) {
            List<WeworkChatRoom> list =
                    weworkChatRoomMapper.queryByChatRoomIds(chatroomIds, task.getCorpId(), task.getBizId());
            Map<String, ChatRoomInfo> chatRoomInfoMap = list.stream()
                    .collect(Collectors.toMap(b -> b.getChatRoomId(), b -> new ChatRoomInfo(b.getAvatar(), b.getNickname(), b.getChatRoomId(), b.getMemberCount())));
            groupSendChatRoom.forEach(a -> {
                List<ChatRoomInfo> selectedChatRoomInfo = Lists.newArrayList();
                // Every selection is filled from the shared map. A selection whose commonSelect is
                // empty ends up with an empty info list.
                a.getCommonSelect().forEach(b -> {
                    ChatRoomInfo chatRoomInfo = chatRoomInfoMap.get(b);
                    if (chatRoomInfo != null) {
                        selectedChatRoomInfo.add(chatRoomInfo);
                    }
                });
                a.setSelectedChatRoomInfo(selectedChatRoomInfo);
            });
        }
    }

    /**
     * Fills each contact selection with the contacts found for its robot. Its commonSelect ids are
     * paired with its robot id, everything is fetched in one batch, and the results are grouped by
     * the owning robot's weworkId.
     */
    private void fillContactCommonSelected(MessageGroupSendTask task,
                                           Set<MultiSelectWechatContactListReqDto> groupSendContact) {
        List<WeworkIdAndContactDto> weworkIdAndContactDtoList = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(groupSendContact)) {
            for (MultiSelectWechatContactListReqDto contactListReqDto : groupSendContact) {
                if (CollectionUtils.isNotEmpty(contactListReqDto.getCommonSelect())) {
                    List<WeworkIdAndContactDto> temList = contactListReqDto.getCommonSelect().stream()
                            .map(a -> new WeworkIdAndContactDto(contactListReqDto.getRobotWeworkId(), a))
                            .collect(Collectors.toList());
                    weworkIdAndContactDtoList.addAll(temList);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(weworkIdAndContactDtoList)) {
            List<WeworkContact> weworkContacts = wechatContactCommonService.queryContactBatch(weworkIdAndContactDtoList, task.getCorpId(), task.getBizId());
            groupSendContact.forEach(a->{
                Map<String, List<WeworkContact>> robotId2ContactInfo = weworkContacts.stream().collect(Collectors.groupingBy(WeworkContact::getWeworkId));
                List<WeworkContact> contactId2Info = robotId2ContactInfo.get(a.getRobotWeworkId());
                if (CollectionUtils.isNotEmpty(contactId2Info)) {
                    // The info list holds every contact returned for this robot. A robot that got
                    // no contacts back keeps its previous selected info.
                    a.setSelectedContactInfo(contactId2Info.stream().map(b->new ContactInfo(b.getAvatar(),b.getNickname(),b.getContactId(),b.getCorpName())).collect(Collectors.toList()));
                }
            });
        }
    }

    /**
     * Returns one dto per distinct requested id, in the iteration order of weworkIds. Avatar,
     * nickname and alias are empty strings for ids without an account, so callers can look up any
     * requested id.
     */
    @Override
    public List<WeworkAccountDetailDto> queryWeworkAccountDetailDto(Collection<String> weworkIds) {
        if (CollectionUtils.isEmpty(weworkIds)) {
            return Lists.newArrayList();
        }
        List<WeworkAccountDetailDto> list = Lists.newArrayList();
        // toMap assumes the mapper returns at most one account per weworkId and throws on a
        // duplicate.
        Map<String, WeworkAccount> weworkId2Account = weworkAccountMapper.queryListByWeworkIds(weworkIds)
                .stream().collect(Collectors.toMap(a -> a.getWeworkId(), a -> a));
        weworkIds.forEach(weworkId -> {
            WeworkAccount weworkAccount = weworkId2Account.get(weworkId);
            WeworkAccountDetailDto dto = new WeworkAccountDetailDto();
            dto.setWeworkIcon(weworkAccount != null ? weworkAccount.getAvatar() : "");
            dto.setWeworkId(weworkId);
            dto.setWeworkNickName(weworkAccount != null ? weworkAccount.getNickname() : "");
            dto.setWeworkAlias(weworkAccount != null ? weworkAccount.getAlias() : "");
            list.add(dto);
        });
        return list;
    }
}
