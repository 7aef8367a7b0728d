/*
 * Serves chat-room (group) queries for a logged-in business user, always limited to the accounts
 * that user may manage. Paths that take no user argument read it from LoginUtils and find managed
 * accounts via userRoleCommonService.getManageUserIds and
 * weworkAccountMapper.queryWeworkIdsByUserIds; paths that receive a CurrentUserInfo check one
 * account with weworkCommonService.checkWeworkManagePermission instead. Multi-select flows nest:
 * queryChatRoomList runs queryMultiSelectWeworkRoomList per request in parallel, which runs
 * handleSelectAllChatRoom per sub-request in parallel, and both end in singleWeworkInChatRoomList.
 * Paged results go back to the caller by mutating the PageDto (count, curPageCount) inside the
 * request objects, so callers read totals from their own params after the call.
 */
package com.syrizo.wework.wework.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.marketing.dto.ChatRoomMarketDto;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.wework.dto.ChatRoomListQueryParams;
import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListQueryParams;
import com.syrizo.wework.dal.wework.dto.ChatRoomOwnerQueryParams;
import com.syrizo.wework.dal.wework.dto.LabelDto;
import com.syrizo.wework.dal.wework.dto.SingleWeworkInChatRoomListQueryParams;
import com.syrizo.wework.dal.wework.dto.WeworkAccountBriefInfoDto;
import com.syrizo.wework.dal.wework.dto.WeworkChatRoomListDto;
import com.syrizo.wework.dal.wework.dto.WeworkChatRoomMemberDto;
import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkAliasInfoMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomLabelRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkLabelMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;
import com.syrizo.wework.dto.common.enums.ChatRoomMemberRole;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.service.WeworkCommonService;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.wework.dto.request.ChatRoomInfoReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomMemberListReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomOwnerReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.SingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.WeworkChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.chatroom.ChatRoomQueryReqDto;
import com.syrizo.wework.wework.dto.response.ChatRoomMemberListRespDto;
import com.syrizo.wework.wework.dto.response.IdAndNameAvatarDto;
import com.syrizo.wework.wework.dto.response.SingleWeworkInChatRoomListRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomDetailRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.RobotDto;
import com.syrizo.wework.wework.service.WeworkChatRoomRelationService;
import com.syrizo.wework.wework.service.WeworkChatRoomService;
import com.syrizo.wework.wework.service.WeworkOperationService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Stateless Spring bean: every field is an injected collaborator, and per-call state lives only in
 * locals and the request DTOs, so concurrent calls, including the pool-thread calls made by the
 * multi-select methods, share no mutable data here.
 */
@Service
public class WeworkChatRoomServiceImpl implements WeworkChatRoomService {

    private static final Logger log = LoggerFactory.getLogger(WeworkChatRoomServiceImpl.class);


    /**
     * Used two ways: turning managing user ids into the set of account ids in scope, and listing
     * all accounts of a business so builders can flag members that belong to that business.
     */
    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    private WeworkChatRoomMapper weworkChatRoomMapper;

    /**
     * Main source for room rows per account: page queries, their matching count queries, id-only
     * queries and member searches all come from here.
     */
    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;

    @Autowired
    private WeworkAliasInfoMapper weworkAliasInfoMapper;

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    /**
     * Supplies room-to-member relation rows, read here for room admins and for the robot accounts
     * in each room.
     */
    @Autowired
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;

    @Autowired
    private MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    private WeworkLabelMapper weworkLabelMapper;

    @Autowired
    private WeworkChatRoomLabelRelationMapper weworkChatRoomLabelRelationMapper;

    /**
     * Gives the single-account permission check used by every method that is handed a
     * CurrentUserInfo instead of reading it from LoginUtils.
     */
    @Autowired
    private WeworkCommonService weworkCommonService;

    /**
     * getManageUserIds takes no user argument; it is only called from methods that also read the
     * user through LoginUtils, never from the methods that receive the user as a parameter.
     */
    @Autowired
    private UserRoleCommonService userRoleCommonService;

    @Autowired
    private WeworkOperationService weworkOperationService;

    /**
     * Provides every relation row of one room, keyed later by member id in detail.
     */
    @Autowired
    private WeworkChatRoomRelationService weworkChatRoomRelationService;


    /**
     * 群详情
     */
    @Override
    public WeworkChatRoomDetailRespDto detail(ChatRoomInfoReqDto params) {
        // Logs the raw request before validation, so even rejected calls leave a trace.
        log.info("chatroom detail params:{}", JSON.toJSONString(params));
        String chatRoomId = params.getChatRoomId();
        String weworkId = params.getWeworkId();
        // Guava checkArgument throws IllegalArgumentException with the given message, so a missing
        // login, business id or room id fails the call instead of returning null.
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId), "群ID为空");
        Preconditions.checkArgument(currentUser != null, "用户信息为空");
        Preconditions.checkArgument(currentUser.getBizId() != null, "商户为空");
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();

        // Scope is resolved first: an empty set of managed accounts ends the call with null before
        // any room lookup.
        Set<Long> managerUserIdSet =userRoleCommonService.getManageUserIds();

        Set<String> manageWeworkIdSet = weworkAccountMapper.queryWeworkIdsByUserIds(managerUserIdSet);
        if (CollectionUtils.isEmpty(manageWeworkIdSet)) {
            return null;
        }

        // A named account outside the managed set yields null rather than an error; a blank
        // weworkId skips this check and keeps every managed account eligible for the lookup below.
        if (StringUtils.isNotBlank(weworkId)) {
            if (!manageWeworkIdSet.contains(weworkId)) {
                return null;
            } else {
                manageWeworkIdSet.clear();
                manageWeworkIdSet.add(weworkId);
            }
        }

        // With a weworkId the room row is that account's own report row; without one, the mapper
        // picks a row for the room from among all managed accounts. Either way null means the room
        // is not visible to this user.
        WeworkReportChatRoom lastedWeworkChatRoom;
        if (StringUtils.isNotBlank(weworkId)) {
            lastedWeworkChatRoom = weworkReportChatRoomMapper.queryByWeworkIdAndChatRoomId(weworkId, chatRoomId, bizId, corpId);
        } else {
            lastedWeworkChatRoom = weworkReportChatRoomMapper.queryLastedChatRoomInfo(chatRoomId, manageWeworkIdSet, bizId, corpId);
        }
        if (lastedWeworkChatRoom == null) {
            return null;
        }
        // Members are read by the room id of the found row, so the member list reflects the room
        // itself, not just the chosen account.
        List<WeworkAliasInfo> memberInfoList = weworkAliasInfoMapper.queryMemberInfo(lastedWeworkChatRoom.getChatRoomId());
        Set<String> memberWeworkIds = memberInfoList.stream().map(WeworkAliasInfo::getWeworkId).collect(Collectors.toSet());


        // Friend data stays an empty map unless a specific account was requested; Collectors.toMap
        // here has no merge function, so two contact rows with the same contactId throw
        // IllegalStateException.
        Map<String, WeworkContact> weworkContactMap = new HashMap<>();
        //查询机器人的好友信息
        if (CollectionUtils.isNotEmpty(memberWeworkIds) && StringUtils.isNotBlank(weworkId)) {
            weworkContactMap = weworkContactMapper.queryListByWeworkIdAndContactIds(weworkId, memberWeworkIds).stream()
                    .collect(Collectors.toMap(WeworkContact::getContactId, Function.identity()));
        }
        // Relations are keyed by member id: rows with a blank member id are dropped and a repeated
        // member id keeps the later row, e.g. rows (m1,a),(m1,b) give m1 -> b.
        Map<String, WeworkChatRoomRelation> relationMap = new HashMap<>();
        List<WeworkChatRoomRelation> allRoomRelation = weworkChatRoomRelationService.getAllRoomRelation(lastedWeworkChatRoom.getChatRoomId());
        if (CollectionUtils.isNotEmpty(allRoomRelation)) {
            relationMap = allRoomRelation.stream()
                    .filter(t -> StringUtils.isNotBlank(t.getMemberId()))
                    .collect(Collectors.toMap(WeworkChatRoomRelation::getMemberId, Function.identity(), (u, v) -> v));
        }
        // Every account of the business is handed to the builder along with the member, friend and
        // relation maps, which together decide how each member entry is filled.
        Set<String> AllBizWeworkAccount = weworkAccountMapper.queryBizWeworkAccount(currentUser.getBizId());
        WeworkChatRoomDetailRespDto detailRespDto = WeworkChatRoomDetailRespDto.from(lastedWeworkChatRoom, memberInfoList, weworkContactMap, AllBizWeworkAccount, relationMap);
        List<IdAndNameAvatarDto> memberList = detailRespDto.getMemberList();
        //获取在线状态
        if (CollectionUtils.isNotEmpty(memberList)) {
            // Only members whose interior flag equals 1 get an online lookup; all other entries
            // keep whatever the builder set.
            List<IdAndNameAvatarDto> systemRobotList = memberList.stream().filter(t -> 1 == t.getInterior()).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(systemRobotList)) {
                Set<String> weworkIds = systemRobotList.stream().map(IdAndNameAvatarDto::getMemberWeworkId).collect(Collectors.toSet());
                // One batched call covers all such members, instead of one call per member.
                Map<String, Boolean> WeworkIdOnlineMap = weworkOperationService.onLineByWeworkIds(currentUser.getBizId(), weworkIds);
                for (IdAndNameAvatarDto idAndNameAvatarDto : systemRobotList) {
                    // MapUtils.getBoolean returns null when the id is missing from the map, so a
                    // member without a reported status ends with online left null, not false.
                    idAndNameAvatarDto.setOnline(MapUtils.getBoolean(WeworkIdOnlineMap, idAndNameAvatarDto.getMemberWeworkId()));

                }
            }

        }
        return detailRespDto;
    }

    @Override
    public List<ChatRoomMemberListRespDto> memberList(ChatRoomMemberListReqDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "用户信息为空");
        Preconditions.checkArgument(currentUserInfo.getBizId() != null, "商户id为空");
        Long bizId = currentUserInfo.getBizId();
        // Logs params through toString, unlike detail which serialises to JSON.
        log.info("query chatRoom member list with params={}, operatorId={}", params, LoginUtils.getCurrentUser().getId());
        List<ChatRoomMemberListRespDto> resultList = new ArrayList<>();
        // A blank robot id returns an empty list before any permission or timing work.
        if (StringUtils.isBlank(params.getRobotWeworkId())) {
            return resultList;
        }
        // Spring StopWatch allows one running task at a time: each start below must be matched by
        // stop before the next start, or start throws IllegalStateException.
        StopWatch timer = new StopWatch("memberList");

        timer.start("getManagerUserIdsByUserId");
        Set<Long> managerUserIdSet = userRoleCommonService.getManageUserIds();
        timer.stop();
        timer.start("queryManageWeworkId");
        Set<String> managerWeworkIdSet = weworkAccountMapper.queryWeworkIdsByUserIds(managerUserIdSet);
        timer.stop();
        // Both "manages nothing" and "robot not managed" give the same empty list, so callers
        // cannot tell denial from an empty room.
        if (CollectionUtils.isEmpty(managerWeworkIdSet)) {
            return resultList;
        }

        if (!managerWeworkIdSet.contains(params.getRobotWeworkId())) {
            return resultList;
        }
        // The business id always comes from the logged-in user and is applied after the request is
        // converted.
        ChatRoomMemberListQueryParams queryParams = params.to();
        queryParams.setBizId(bizId);

        timer.start("querySingleWeworkMemberList");
        List<ChatRoomMemberListDto> chatRoomMemberListDtos = weworkReportChatRoomMapper.querySingleWeworkMemberList(queryParams);
        timer.stop();
        // An empty page ends the call before the count query, so the PageDto is left untouched in
        // that case.
        if (CollectionUtils.isEmpty(chatRoomMemberListDtos)) {
            timer.prettyPrint();
            return resultList;
        }

        // The total is a separate count query run only when a PageDto was sent; curPageCount is
        // the size of this page, e.g. 45 matches with page size 20 give count 45 and curPageCount
        // 5 on page 3.
        if (params.getPageDto() != null) {
            timer.start("querySingleWeChatMemberListCount");
            params.getPageDto().setCount(weworkReportChatRoomMapper.querySingleWeworkMemberListCount(queryParams));
            timer.stop();
            params.getPageDto().setCurPageCount(chatRoomMemberListDtos.size());
        }

        // Friend and label lookups below are batched over the member ids of this page only.
        Set<String> weworkIdSet = chatRoomMemberListDtos.stream().map(ChatRoomMemberListDto::getWeworkId).collect(Collectors.toSet());
        timer.start("queryIsInContactList");
        Map<String, String> weworkId2FriendMap = weworkContactMapper.queryIsInContactList(bizId, weworkIdSet);
        timer.stop();

        timer.start("queryWeworkTag");
        // groupingBy yields a map with only members that have labels; members without any label
        // are simply absent from weworkLabelMap.
        List<LabelDto> labelDtos = weworkLabelMapper.queryWeworkLabelInfo(weworkIdSet);
        Map<String, List<LabelDto>> weworkLabelMap = labelDtos.stream().collect(Collectors.groupingBy(LabelDto::getWeworkId, Collectors.toList()));
        timer.stop();

        timer.start("queryRobotWeworkIds");
        // The business's own account ids let the response builder tell members that belong to the
        // business from outside members.
        Set<String> bizRobotWeworkIds = weworkAccountMapper.queryBizWeworkAccount(bizId);
        timer.stop();

        // Results keep the order returned by the mapper; one response entry is built per member
        // row.
        for (ChatRoomMemberListDto memberListDto : chatRoomMemberListDtos) {
            resultList.add(ChatRoomMemberListRespDto.from(memberListDto, weworkLabelMap, weworkId2FriendMap, bizRobotWeworkIds));
        }
        timer.prettyPrint();

        return resultList;
    }

    /**
     * <p>
     * 群列表
     * </p>
     */
    @Override
    public List<WeworkChatRoomDetailRespDto> inChatRoomList(WeworkChatRoomListReqDto params) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUser != null, "用户信息为空");
        Preconditions.checkArgument(currentUser.getBizId() != null, "商户id为空");
        List<WeworkChatRoomDetailRespDto> resultList = new ArrayList<>();
        // Task names below carry the query parameters, so the timing summary also shows which
        // filters were used.
        StopWatch timer = new StopWatch("inChatRoomList");

        timer.start("getManagerUserIdsByUserId");
        Set<Long> userIds = userRoleCommonService.getManageUserIds();
        timer.stop();


        timer.start("queryWeworkIdsByUserIds");
        Set<String> manageWeworkIds = weworkAccountMapper.queryWeworkIdsByUserIds(userIds);
        timer.stop();
        // No managed accounts means nothing is visible, so the call ends before any filter is
        // applied.
        if (CollectionUtils.isEmpty(manageWeworkIds)) {
            timer.prettyPrint();
            return new ArrayList<>();
        }
        // Every branch below keeps the managed set and business id on the query; the branches only
        // narrow which accounts must be in the room.
        ChatRoomListQueryParams queryParams = params.to();
        queryParams.setManageWeworkIdSet(manageWeworkIds);
        queryParams.setBizId(currentUser.getBizId());
        // Filters are exclusive and checked in this order: contactWeworkIds, then weworkId, then
        // robotWeworkIds, else all managed accounts. A request carrying contacts ignores its
        // weworkId and robot ids.
        if (CollectionUtils.isNotEmpty(params.getContactWeworkIds())) {
            timer.start("filterRobotContactWeworkIds");
            // Rooms are limited to managed robots that have every requested contact as a friend;
            // no such robot means an empty result.
            Set<String> robotContactIdSet = filterRobotContactWeworkIds(manageWeworkIds, params.getContactWeworkIds());
            timer.stop();
            if (CollectionUtils.isEmpty(robotContactIdSet)) {
                timer.prettyPrint();
                return new ArrayList<>();
            }
            queryParams.setInChatRoomWeworkIdSet(robotContactIdSet);
        } else if (StringUtils.isNotBlank(params.getWeworkId())) {
            //判断指定的号是否为管理的号
            if (!manageWeworkIds.contains(params.getWeworkId())) {
                // Requesting an account outside the managed set returns an empty list instead of
                // failing.
                timer.prettyPrint();
                return resultList;
            }
            Set<String> singleWeworkIdSet = new HashSet<>();
            singleWeworkIdSet.add(params.getWeworkId());
            queryParams.setInChatRoomWeworkIdSet(singleWeworkIdSet);
        } else if (CollectionUtils.isNotEmpty(params.getRobotWeworkIds())) {
            timer.start("filterRobotWeworkChatRoomIds");
            // All requested robots must be managed and share at least one room; the shared room
            // ids and the robot set both go into the query.
            Set<String> chatRoomIds = filterRobotWeworkChatRoomIds(manageWeworkIds, params.getRobotWeworkIds());
            timer.stop();
            if (CollectionUtils.isEmpty(chatRoomIds)) {
                timer.prettyPrint();
                return new ArrayList<>();
            }
            queryParams.setChatRoomIds(chatRoomIds);
            queryParams.setInChatRoomWeworkIdSet(params.getRobotWeworkIds());
        } else {
            // With no filter, rooms of any managed account are listed.
            queryParams.setInChatRoomWeworkIdSet(manageWeworkIds);
        }
        // The task name is "queryInChatRoomList:" followed by queryParams.toString(), which
        // appears in the timing summary.
        String name = StringUtils.join(new Object[]{"queryInChatRoomList", queryParams.toString()}, ":");
        timer.start(name);
        List<WeworkChatRoomListDto> weworkChatRoomList = weworkReportChatRoomMapper.queryInChatRoomList(queryParams);
        timer.stop();
        if (CollectionUtils.isEmpty(weworkChatRoomList)) {
            timer.prettyPrint();
            return resultList;
        }

        // Blank owner ids are skipped so the alias lookup only receives real ids; repeated owners
        // stay in the list.
        List<String> ownerList = weworkChatRoomList.stream().filter(t -> StringUtils.isNotBlank(t.getOwnerWeworkId())).map(WeworkChatRoomListDto::getOwnerWeworkId).collect(Collectors.toList());
        // Alias rows are keyed by account id and a repeated id keeps the later row.
        Map<String, WeworkAliasInfo> ownerAliasInfoMap = weworkAliasInfoMapper.queryAliasInfoByWeworkIds(ownerList).stream().collect(Collectors.toMap(WeworkAliasInfo::getWeworkId, Function.identity(), (u, v) -> v));

        if (CollectionUtils.isNotEmpty(weworkChatRoomList)) {
            for (WeworkChatRoomListDto weworkChatRoomListDto : weworkChatRoomList) {
                WeworkChatRoomDetailRespDto respDto = new WeworkChatRoomDetailRespDto();
                respDto.setChatRoomId(weworkChatRoomListDto.getChatRoomId());
                respDto.setOwner(weworkChatRoomListDto.getOwnerWeworkId());
                respDto.setChatRoomNickname(weworkChatRoomListDto.getChatRoomName());
                respDto.setMemberCount(weworkChatRoomListDto.getChatRoomMemberNum());
                respDto.setChatRoomAvatar(weworkChatRoomListDto.getChatRoomAvatar());
                // The owner flag compares against the full managed set, not just the accounts
                // picked by the filters, so a room filtered by one robot can still report an owner
                // that is another managed account.
                if (manageWeworkIds.contains(weworkChatRoomListDto.getOwnerWeworkId())) {
                    respDto.setIsRobotOwner(true);
                } else {
                    respDto.setIsRobotOwner(false);
                }
                // MapUtils.getObject gives null for an owner with no alias row, and then the owner
                // nickname and alias stay unset.
                WeworkAliasInfo aliasInfo = MapUtils.getObject(ownerAliasInfoMap, weworkChatRoomListDto.getOwnerWeworkId());
                if (Objects.nonNull(aliasInfo)) {
                    respDto.setOwnerNickname(aliasInfo.getNickname());
                    respDto.setOwnerWeworkAlias(aliasInfo.getAlias());
                }
                resultList.add(respDto);
            }
        }

        // The total is counted only when showTotalCount is exactly the string "1" and a PageDto
        // was sent; curPageCount is the number of entries built for this page.
        if ("1".equals(params.getShowTotalCount())) {
            if (params.getPageDto() != null) {
                name = StringUtils.join(new Object[]{"queryInChatRoomCount", queryParams.toString()}, ":");
                timer.start(name);
                params.getPageDto().setCount(weworkReportChatRoomMapper.queryInChatRoomCount(queryParams));
                timer.stop();
                params.getPageDto().setCurPageCount(resultList.size());
            }
        }
        timer.prettyPrint();
        return resultList;
    }

    /**
     * Returns the room ids that every requested account appears in according to report rows, or an
     * empty set when any requested account is unmanaged or no room is shared by all.
     */
    private Set<String> filterRobotWeworkChatRoomIds(Set<String> manageWeworkIds, Set<String> weworkIds) {
        if (CollectionUtils.isEmpty(manageWeworkIds)) {
            return new HashSet<>();
        }
        if (CollectionUtils.isEmpty(weworkIds)) {
            return new HashSet<>();
        }
        // retainAll runs on a copy so the caller's managed set is not changed.
        Set<String> tempManageWeworkIds = new HashSet<>(manageWeworkIds);
        tempManageWeworkIds.retainAll(weworkIds);
        // Sizes must match because every requested account has to be managed: requested {A,B,C}
        // with managed {A,B} leaves {A,B}, size 2 differs from 3, so the result is empty.
        if (CollectionUtils.isEmpty(tempManageWeworkIds) || tempManageWeworkIds.size() != weworkIds.size()) {
            return new HashSet<>();
        }
        //同时拉了同样的这些机器人的群ID
        List<WeworkReportChatRoom> chatRoomList = weworkReportChatRoomMapper.queryChatRoomByWeworkIds(weworkIds);
        if (CollectionUtils.isEmpty(chatRoomList)) {
            return new HashSet<>();
        }
        // A robot with no report rows is absent from this map, so no room is shared by all robots.
        Map<String, List<WeworkReportChatRoom>> weworkId2ChatRoomListMap = chatRoomList.stream().collect(Collectors.groupingBy(WeworkReportChatRoom::getWeworkId));
        if (!weworkId2ChatRoomListMap.keySet().containsAll(weworkIds)) {
            return new HashSet<>();
        }
        // The first group seeds the result and each later group intersects it, e.g. A {r1,r2,r3},
        // B {r2,r3}, C {r3,r4} give {r3}; HashMap iteration order does not matter because
        // intersection is order-free.
        boolean isFirst = true;
        Set<String> result = new HashSet<>();
        for (Map.Entry<String, List<WeworkReportChatRoom>> entry : weworkId2ChatRoomListMap.entrySet()) {
            List<WeworkReportChatRoom> weworkChatRoomList = entry.getValue();
            if (CollectionUtils.isEmpty(weworkChatRoomList)) {
                return new HashSet<>();
            }
            Set<String> chatRoomIds = weworkChatRoomList.stream().map(WeworkReportChatRoom::getChatRoomId).collect(Collectors.toSet());
            if (isFirst) {
                result.addAll(chatRoomIds);
                isFirst = false;
            } else {
                result.retainAll(chatRoomIds);
            }
            // Stops as soon as the running intersection is empty, since later groups can only
            // shrink it further.
            if (CollectionUtils.isEmpty(result)) {
                return new HashSet<>();
            }
        }
        return result;
    }


    /**
     * Returns the managed robots that have every requested contact as a friend; a contact with no
     * managed robot leaves no robot shared by all contacts.
     */
    private Set<String> filterRobotContactWeworkIds(Set<String> managedWeworkIdSet, Set<String> contactWeworkIds) {
        Set<String> robotContactIdSet = new HashSet<>();
        // Only contact rows whose owning account is in the managed set are read, so unmanaged
        // accounts never count as having a contact.
        List<WeworkContact> robotContactList = weworkContactMapper.queryRobotWeworkContact(contactWeworkIds, managedWeworkIdSet);
        if (CollectionUtils.isEmpty(robotContactList)) {
            return robotContactIdSet;
        }
        // Rows are grouped by contact so each group lists the robots that have that contact as a
        // friend.
        Map<String, List<WeworkContact>> contact2RobotWeworkMap = robotContactList.stream().collect(Collectors.groupingBy(WeworkContact::getContactId));
        if (MapUtils.isEmpty(contact2RobotWeworkMap) || !contact2RobotWeworkMap.keySet().containsAll(contactWeworkIds)) {
            return robotContactIdSet;
        }
        // Intersects the robot sets of all contacts, e.g. contact X with robots {R1,R2} and Y with
        // {R2,R3} give {R2}; the first group seeds the set, later ones narrow it.
        boolean isFirst = true;
        for (Map.Entry<String, List<WeworkContact>> entry : contact2RobotWeworkMap.entrySet()) {
            List<WeworkContact> value = entry.getValue();
            if (CollectionUtils.isEmpty(value)) {
                return new HashSet<>();
            }
            Set<String> robotContactWeworkIds = value.stream().map(WeworkContact::getWeworkId).collect(Collectors.toSet());
            if (isFirst) {
                robotContactIdSet.addAll(robotContactWeworkIds);
                isFirst = false;
            } else {
                robotContactIdSet.retainAll(robotContactWeworkIds);
            }
            if (CollectionUtils.isEmpty(robotContactIdSet)) {
                return new HashSet<>();
            }
        }
        return robotContactIdSet;
    }


    /**
     * 按照群名查询群信息
     *
     * @param names 候选的群名
     * @return 群信息列表，id相同的选最新
     */
    @Override
    public List<WeworkChatRoom> queryChatRoomListByNames(Collection<String> names) {
        if (CollectionUtils.isEmpty(names)) {
            return new ArrayList<>();
        }
        Map<String, Date> chatRoomId2UpdateTimeMap = new HashMap<>();
        Map<String, WeworkChatRoom> chatRoomId2InfoMap = new HashMap<>();
        // The mapper may return several rows per room id; the loop below keeps one row per room.
        List<WeworkChatRoom> weworkChatRoomList = weworkChatRoomMapper.queryChatRoomInfoByNames(names, false);
        if (CollectionUtils.isNotEmpty(weworkChatRoomList)) {
            for (WeworkChatRoom chatRoom : weworkChatRoomList) {
                // A row replaces the kept one only when its updateTime is strictly later; rows
                // with equal times keep the first row seen, e.g. times 10:00, 11:00, 11:00 keep
                // the first 11:00 row.
                Date updateTime = MapUtils.getObject(chatRoomId2UpdateTimeMap, chatRoom.getChatRoomId());
                //选最新的群
                if (updateTime == null || chatRoom.getUpdateTime().after(updateTime)) {
                    chatRoomId2UpdateTimeMap.put(chatRoom.getChatRoomId(), chatRoom.getUpdateTime());
                    chatRoomId2InfoMap.put(chatRoom.getChatRoomId(), chatRoom);
                }
            }
        }
        // The list follows HashMap order, not the order of the names passed in.
        if (CollectionUtils.isNotEmpty(chatRoomId2InfoMap.values())) {
            return new ArrayList<>(chatRoomId2InfoMap.values());
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public IdAndNameAvatarDto memberInfo(String memberWeworkId) {
        // Blank ids and ids without an alias row both give null, so callers must handle null.
        if (StringUtils.isBlank(memberWeworkId)) {
            return null;
        }
        WeworkAliasInfo weworkAliasInfo = weworkAliasInfoMapper.selectAliasInfoByWeworkId(memberWeworkId);
        if (weworkAliasInfo == null) {
            return null;
        }
        // The alias nickname becomes memberName; province, city and avatar are copied as stored.
        IdAndNameAvatarDto result = new IdAndNameAvatarDto();
        result.setMemberWeworkId(weworkAliasInfo.getWeworkId());
        result.setMemberWeworkAlias(weworkAliasInfo.getAlias());
        result.setMemberName(weworkAliasInfo.getNickname());
        result.setMemberProvince(weworkAliasInfo.getProvince());
        result.setMemberCity(weworkAliasInfo.getCity());
        result.setMemberAvatar(weworkAliasInfo.getAvatar());
        return result;
    }

    @Override
    public Map<String, String> getChatRoomMemberIdRemarkMap(String weworkId, String chatRoomId) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // The login check runs before input validation, so a missing user fails even when the ids
        // are blank.
        Preconditions.checkArgument(currentUser != null, "用户登录信息为空");
        // Blank account or room ids give an empty map without querying.
        if (StringUtils.isBlank(weworkId) || StringUtils.isBlank(chatRoomId)) {
            return new HashMap<>();
        }
        //查询群成员的备注信息
        Map<String, String> chatRoomMemberRemarkMap = weworkChatRoomMapper.queryChatRoomMemberRemark(chatRoomId);

        // A null mapper result becomes an empty map so the later steps can stream and put into it.
        if (chatRoomMemberRemarkMap == null) {
            chatRoomMemberRemarkMap = new HashMap<>();
        }
        // Names are filled in three tiers: room remark, then the account's contact remark or
        // nickname, then the alias nickname. Only members whose room remark is blank move on to
        // the next tier.
        Set<String> notRemarkMemberIdSet = chatRoomMemberRemarkMap.entrySet().stream().filter(a -> StringUtils.isBlank(a.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
        if (CollectionUtils.isEmpty(notRemarkMemberIdSet)) {
            return chatRoomMemberRemarkMap;
        }
        //查询微信号在朋友中的备注信息
        List<WeworkContact> contactList = weworkContactMapper.queryListByWeworkIdUserNames(weworkId, notRemarkMemberIdSet, currentUser.getCorpId(), currentUser.getBizId());
        if (CollectionUtils.isNotEmpty(contactList)) {
            for (WeworkContact contact : contactList) {
                // A contact's own remark wins over its nickname, e.g. remark "Boss" with nickname
                // "Li" gives "Boss"; this overwrites the blank room remark.
                String contactNickName = StringUtils.isNotBlank(contact.getRemark()) ? contact.getRemark() : contact.getNickname();
                chatRoomMemberRemarkMap.put(contact.getContactId(), contactNickName);
            }
            Set<String> contactMemberIdSet = contactList.stream().map(WeworkContact::getContactId).collect(Collectors.toSet());
            // Members resolved by a contact row drop out, so only the rest reach the alias lookup.
            notRemarkMemberIdSet.removeAll(contactMemberIdSet);
        }
        if (CollectionUtils.isEmpty(notRemarkMemberIdSet)) {
            return chatRoomMemberRemarkMap;
        }
        // Alias nicknames are the last tier; members with no alias row keep their blank room
        // remark.
        List<WeworkAliasInfo> aliasInfoList = weworkAliasInfoMapper.queryAliasInfoByWeworkIds(notRemarkMemberIdSet);
        if (CollectionUtils.isNotEmpty(aliasInfoList)) {
            for (WeworkAliasInfo aliasInfo : aliasInfoList) {
                chatRoomMemberRemarkMap.put(aliasInfo.getWeworkId(), aliasInfo.getNickname());
            }
        }
        return chatRoomMemberRemarkMap;
    }

    @Override
    public List<SingleWeworkInChatRoomListRespDto> singleWeworkInChatRoomList(SingleWeworkInChatRoomListReqDto params, CurrentUserInfo currentUser) {
        // The user comes in as a parameter, so this method makes no LoginUtils call and can run on
        // pool threads from the multi-select paths.
        Preconditions.checkArgument(currentUser != null, "用户信息为空");
        String robotWeworkId = params.getRobotWeworkId();
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWeworkId), "微信id为空");
        log.info("singleWeworkInChatRoomList with userId={}, params={}", currentUser.getId(), JSON.toJSONString(params));
        List<SingleWeworkInChatRoomListRespDto> resultList = new ArrayList<>();
        StopWatch timer = new StopWatch("singleWeworkInChatRoomList");
        timer.start("checkWeworkPermission");
        boolean checkPermission = weworkCommonService.checkWeworkManagePermission(currentUser, robotWeworkId);
        timer.stop();
        // Lack of permission returns an empty list instead of throwing.
        if (!checkPermission) {
            timer.prettyPrint();
            return Lists.newArrayList();
        }
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        SingleWeworkInChatRoomListQueryParams queryParams = params.to();
        queryParams.setBizId(bizId);
        queryParams.setCorpId(corpId);
        // An owner query is first turned into owner account ids among this account's rooms; no
        // matching owner ends the call with an empty list.
        if (StringUtils.isNotBlank(params.getOwnerWeworkQuery())) {
            timer.start("queryChatRoomOwners");
            ChatRoomOwnerReqDto ownerReqDto = new ChatRoomOwnerReqDto();
            ownerReqDto.setRobotWeworkId(params.getRobotWeworkId());
            ownerReqDto.setWeworkQuery(params.getOwnerWeworkQuery());
            Set<String> owners = this.queryChatRoomOwners(ownerReqDto, currentUser);
            timer.stop();
            if (CollectionUtils.isEmpty(owners)) {
                timer.prettyPrint();
                return Lists.newArrayList();
            }
            queryParams.setOwnerWeworkIds(owners);

        }
        timer.start("querySingleWeworkInChatRoomList");
        // Request fields reach the mapper through params.to(), with business and corp ids taken
        // from the user.
        List<WeworkReportChatRoom> weworkChatRoomList = weworkReportChatRoomMapper.querySingleWeworkInChatRoomList(queryParams);
        timer.stop();
        if (CollectionUtils.isEmpty(weworkChatRoomList)) {
            timer.prettyPrint();
            return resultList;
        }
        // The PageDto chooses the output shape: with a page the full response is built and a total
        // counted; without one, as in the select-all path, only the simple form with admins is
        // built.
        if (params.getPageDto() != null) {
            timer.start("queryCount");
            params.getPageDto().setCount(weworkReportChatRoomMapper.querySingleWeworkInChatRoomCount(queryParams));
            params.getPageDto().setCurPageCount(weworkChatRoomList.size());
            timer.stop();
            timer.start("queryChatRoomInfo");

            // Owner lookups cover the owners on this page only; repeated alias rows keep the later
            // one.
            Set<String> ownerWeworkIdSet = weworkChatRoomList.stream().map(WeworkReportChatRoom::getOwner).collect(Collectors.toSet());
            List<WeworkAliasInfo> ownerWeworkInfo = weworkAliasInfoMapper.queryAliasInfoByWeworkIds(ownerWeworkIdSet);
            Map<String, WeworkAliasInfo> ownerInfoMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(ownerWeworkInfo)) {
                ownerInfoMap = ownerWeworkInfo.stream().collect(Collectors.toMap(WeworkAliasInfo::getWeworkId, a -> a,
                        (k1, k2) -> k2));
            }
            // Among this page's owners, keeps those that belong to the business, for the builder
            // to mark such owners.
            Set<String> bizRobotWeworkIds = weworkAccountMapper.queryBizWeworkIds(bizId, ownerWeworkIdSet);
            Set<String> chatRoomIdSet = weworkChatRoomList.stream().map(w -> w.getChatRoomId()).collect(Collectors.toSet());
            // Admin lists are read for every room on the page in one query.
            Map<String, List<String>> chatroomAdmins = weworkChatRoomRelationMapper.queryChatRoomAdmin(chatRoomIdSet);

            Map<String, ChatRoomMarketDto> chatRoomMarketMap = Maps.newHashMap();

            // Market data is read only when a planId is present; several rows for one room keep
            // the higher planStatus, and on a tie the second row, e.g. statuses 1 and 3 keep 3.
            if (Objects.nonNull(params.getPlanId())) {
                List<ChatRoomMarketDto> chatRoomMarketDtos = marketChatRoomMapper.queryMarketInfoByChatRoomIds(chatRoomIdSet);

                if (CollectionUtils.isNotEmpty(chatRoomMarketDtos)) {
                    chatRoomMarketMap.putAll(chatRoomMarketDtos.stream().collect(Collectors.toMap(ChatRoomMarketDto::getChatRoomId,
                            Function.identity(), (d1, d2) -> {
                                if (d1.getPlanStatus() > d2.getPlanStatus()) {
                                    return d1;
                                }
                                return d2;
                            })));
                }

            }
            timer.stop();

            if (CollectionUtils.isNotEmpty(weworkChatRoomList)) {
                for (WeworkReportChatRoom weworkChatRoom : weworkChatRoomList) {
                    // Rooms with no admin entry get an empty set instead of null.
                    Set<String> admins = Sets.newHashSet(chatroomAdmins.getOrDefault(weworkChatRoom.getChatRoomId(), Lists.newArrayList()));

                    resultList.add(SingleWeworkInChatRoomListRespDto.build(weworkChatRoom, robotWeworkId, ownerInfoMap, bizRobotWeworkIds, admins, chatRoomMarketMap));
                }
            }
        } else if(CollectionUtils.isNotEmpty(weworkChatRoomList)){

            // The simple branch passes a List rather than a Set, so repeated room rows send
            // repeated ids to the admin query.
            List<String> chatRoomIdSet = weworkChatRoomList.stream().map(WeworkReportChatRoom::getChatRoomId).collect(Collectors.toList());
            Map<String, List<String>> chatroomAdmins = weworkChatRoomRelationMapper.queryChatRoomAdmin(chatRoomIdSet);
            for (WeworkReportChatRoom weworkChatRoom : weworkChatRoomList) {
                Set<String> admins = Sets.newHashSet(chatroomAdmins.getOrDefault(weworkChatRoom.getChatRoomId(), Lists.newArrayList()));
                resultList.add(SingleWeworkInChatRoomListRespDto.buildSimple(weworkChatRoom, robotWeworkId, admins));
            }
        }
        timer.prettyPrint();
        return resultList;
    }

    @Override
    public List<String> singleWeworkInChatRoomIds(SingleWeworkInChatRoomListReqDto params, CurrentUserInfo currentUser) {
        Preconditions.checkArgument(currentUser != null, "用户信息为空");
        String robotWeworkId = params.getRobotWeworkId();
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWeworkId), "微信id为空");
        log.info("singleWeworkInChatRoomIds with userId={}, params={}", currentUser.getId(), JSON.toJSONString(params));
        StopWatch timer = new StopWatch("singleWeworkInChatRoomIds");
        timer.start("checkWeworkPermission");
        boolean checkPermission = weworkCommonService.checkWeworkManagePermission(currentUser, robotWeworkId);
        timer.stop();
        if (!checkPermission) {
            timer.prettyPrint();
            // No permission gives an empty list, which queryChatRoomOwners turns into an empty
            // owner set.
            return new ArrayList<>();
        }
        SingleWeworkInChatRoomListQueryParams queryParams = params.to();
        queryParams.setBizId(currentUser.getBizId());
        queryParams.setCorpId(currentUser.getCorpId());
        timer.start("querySingleWeworkInChatRoomList");
        // The mapper list is returned as-is, with no change of order and no dedup.
        List<String> weworkChatRoomIds = weworkReportChatRoomMapper.querySingleWeworkInChatRoomIds(queryParams);
        timer.stop();
        timer.prettyPrint();
        return weworkChatRoomIds;
    }


    /**
     * 选择群计算结果,这里会选机器人的管理群和公共选择
     */
    @Override
    public List<SingleWeworkInChatRoomListRespDto> queryMultiSelectWeworkRoomList(MultiSelectSingleWeworkInChatRoomListReqDto params, CurrentUserInfo currentUserInfo) {
        // A role is required as well as a user; the message is the same for both failures.
        Preconditions.checkArgument(!(currentUserInfo == null) && !(currentUserInfo.getCurRole() == null), "用户登录信息为空");
        log.info("handle multi select all chatRoom params={}, userId={}", params, currentUserInfo.getId());
        String robotWeworkId = params.getRobotWeworkId();
        // commonSelect holds room ids chosen directly; they join the union without any sub-query.
        Set<String> commonSelect = params.getCommonSelect();
        Set<SingleWeworkInChatRoomListReqDto> multiQueryParams = params.getMultiQueryParams();
        if (StringUtils.isBlank(robotWeworkId)) {
            return new ArrayList<>();
        }
        StopWatch timer = new StopWatch("queryMultiSelectWeworkRoomList");

        // A concurrent set is needed because the async sub-queries add to it from several threads
        // at once.
        Set<String> resultChatRoomIds = Sets.newConcurrentHashSet();

        if (CollectionUtils.isNotEmpty(commonSelect)) {
            resultChatRoomIds.addAll(commonSelect);
        }
        timer.start("queryMultiSelectChatRoomResult");
        if (CollectionUtils.isNotEmpty(multiQueryParams)) {
            Map<String, Throwable> throwableMap = Maps.newConcurrentMap();

            // Each sub-request runs with CompletableFuture.runAsync on the common ForkJoin pool,
            // and allOf(...).join() blocks until all have finished.
            CompletableFuture.allOf(multiQueryParams.stream().map(weworkInChatRoomListReqDto -> {
                CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {

                    Set<String> singleQueryResultChatRoomIds = handleSelectAllChatRoom(weworkInChatRoomListReqDto, currentUserInfo);
                    if (CollectionUtils.isNotEmpty(singleQueryResultChatRoomIds)) {
                        resultChatRoomIds.addAll(singleQueryResultChatRoomIds);
                        // The sub-request object is mutated: its chatRoomIds become the resolved
                        // set, so the caller's params show what each sub-request selected.
                        weworkInChatRoomListReqDto.setChatRoomIds(singleQueryResultChatRoomIds);
                    }

                });

                return completableFuture.whenComplete((result, throwable) -> {
                    if (Objects.nonNull(throwable)) {
                        // Failures are keyed by the sub-request's robot id, so two failing
                        // sub-requests for the same robot keep only one entry.
                        throwableMap.put(weworkInChatRoomListReqDto.getRobotWeworkId(), throwable);
                        log.info("查询群全选信息错误, params={}, exception: ", weworkInChatRoomListReqDto, throwable);
                    }
                });


            }).toArray(CompletableFuture[]::new)).join();

            if (throwableMap.size() > 0) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询数据错误");
            }

        }

        timer.stop();
        // An empty union means nothing was selected, so no final query runs.
        if (CollectionUtils.isEmpty(resultChatRoomIds)) {
            timer.prettyPrint();
            return new ArrayList<>();
        }
        timer.start("queryFinalResult");
        // One final query lists the union for the outer robot id, with the name filter and the
        // caller's page applied.
        SingleWeworkInChatRoomListReqDto inChatRoomListReqDto = new SingleWeworkInChatRoomListReqDto();
        inChatRoomListReqDto.setRobotWeworkId(robotWeworkId);
        inChatRoomListReqDto.setChatRoomName(params.getNameQuery());

        inChatRoomListReqDto.setChatRoomIds(resultChatRoomIds);
        inChatRoomListReqDto.setPageDto(params.getPageDto());
        List<SingleWeworkInChatRoomListRespDto> inChatRoomListRespDtos = this.singleWeworkInChatRoomList(inChatRoomListReqDto, currentUserInfo);
        timer.stop();
        // The PageDto holding count and curPageCount is put back on params so the caller reads
        // totals there.
        params.setPageDto(inChatRoomListReqDto.getPageDto());
        timer.prettyPrint();
        return inChatRoomListRespDtos;

    }

    /**
     * 处理群选择全选计算
     * kickChatRoomIds是踢出群
     */
    @Override
    public Set<String> handleSelectAllChatRoom(SingleWeworkInChatRoomListReqDto params, CurrentUserInfo currentUserInfo) {
        Preconditions.checkArgument(!(currentUserInfo == null) && !(currentUserInfo.getCurRole() == null), "用户登录信息为空");
        log.info("handle single wework select all chat room params={}, userId={}", params, currentUserInfo.getId());
        // totalCount is reset first so a call that ends early reports 0.
        params.setTotalCount(0);
        Set<String> chatRoomIds = params.getChatRoomIds();
        // Null is treated as "not all selected"; only Boolean true enters select-all mode.
        if (!(params.getChatRoomIsAllSelected() == null) && params.getChatRoomIsAllSelected() == true) {
            // Clearing the page forces the simple unpaged branch so every room of the account is
            // listed; the ids are cleared so the list is not limited to them and restored right
            // after.
            params.setPageDto(null);
            params.setChatRoomIds(new HashSet<>());
            List<SingleWeworkInChatRoomListRespDto> chatRoomDetailRespDtoList = this.singleWeworkInChatRoomList(params, currentUserInfo);
            params.setChatRoomIds(chatRoomIds);
            if (CollectionUtils.isEmpty(chatRoomDetailRespDtoList)) {
                return new HashSet<String>();
            }
            // In select-all mode chatRoomIds are exclusions, e.g. all {r1,r2,r3} minus {r2} gives
            // {r1,r3} with totalCount 2.
            Set<String> kickChatRoomIds = chatRoomIds;
            Set<String> allChatRoomIdSet = chatRoomDetailRespDtoList.stream().map(SingleWeworkInChatRoomListRespDto::getChatRoomId).collect(Collectors.toSet());
            if (CollectionUtils.isNotEmpty(kickChatRoomIds)) {
                allChatRoomIdSet.removeAll(kickChatRoomIds);
            }

            if (CollectionUtils.isEmpty(allChatRoomIdSet)) {
                return new HashSet<String>();
            }
            params.setTotalCount(allChatRoomIdSet.size());

            return allChatRoomIdSet;

        } else {
            // Otherwise chatRoomIds are the explicit choice and are returned unchanged;
            // CollectionUtils.size counts null as 0.
            params.setTotalCount(CollectionUtils.size(chatRoomIds));
            return chatRoomIds;
        }
    }

    @Override
    public List<WeworkChatRoomRespDto> queryChatRoom(ChatRoomQueryReqDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "用户登录信息为空");
        List<WeworkChatRoomRespDto> resultList = new ArrayList<>();
        // Both a robot id and a nickname are required; either blank gives an empty list.
        if (StringUtils.isBlank(params.getRobotWeworkId()) || StringUtils.isBlank(params.getChatRoomNickname())) {
            return resultList;
        }
        if (!weworkCommonService.checkWeworkManagePermission(currentUserInfo, params.getRobotWeworkId())) {
            return resultList;
        }
        // A default PageDto is created when none is sent, so the page query always gets one and
        // the count below is always filled.
        if (params.getPageDto() == null) {
            params.setPageDto(new PageDto());
        }
        List<WeworkReportChatRoom> weworkChatRoomList = weworkReportChatRoomMapper.queryChatRoomByWeworkAndNickname(params.getRobotWeworkId(),
                params.getChatRoomNickname(), params.getPageDto());
        if (CollectionUtils.isEmpty(weworkChatRoomList)) {
            return resultList;
        }
        if (params.getPageDto() != null) {
            // The count is a separate query on the same account and nickname, giving the total
            // across all pages.
            int count = weworkReportChatRoomMapper.countByWeworkIdAndNickname(params.getRobotWeworkId(),
                    params.getChatRoomNickname());
            params.getPageDto().setCount(count);
            params.getPageDto().setCurPageCount(weworkChatRoomList.size());
        }
        for (WeworkReportChatRoom weworkChatRoom : weworkChatRoomList) {
            resultList.add(WeworkChatRoomRespDto.from(weworkChatRoom));
        }
        return resultList;
    }

    @Override
    public List<WeworkAccountBriefInfoDto> queryChatRoomMember(String nickname, PageDto pageDto) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "用户登录信息为空");
        List<WeworkAccountBriefInfoDto> resultList = new ArrayList<>();
        if (StringUtils.isBlank(nickname)) {
            return resultList;
        }

        // Member search covers rooms of every managed account, not a single robot.
        Set<Long> userIds = userRoleCommonService.getManageUserIds();
        Set<String> manageWeworkIds = weworkAccountMapper.queryWeworkIdsByUserIds(userIds);
        if (CollectionUtils.isEmpty(manageWeworkIds)) {
            return resultList;
        }

        // Without a page the search uses page size 20; no total count is computed for this search.
        if (pageDto == null) {
            pageDto = new PageDto();
            pageDto.setPageSize(20);
        }
        StopWatch timer = new StopWatch("queryChatRoomMember");
        timer.start("queryChatRoomMemberByNickName");
        List<WeworkChatRoomMemberDto> weworkChatRoomMemberDtoList = weworkReportChatRoomMapper.queryByMemberNickName(manageWeworkIds, nickname, pageDto);
        timer.stop();
        if (CollectionUtils.isEmpty(weworkChatRoomMemberDtoList)) {
            timer.prettyPrint();
            return resultList;
        }
        // Member rows map straight to brief account entries in mapper order, with no dedup across
        // rooms.
        for (WeworkChatRoomMemberDto memberDto : weworkChatRoomMemberDtoList) {
            WeworkAccountBriefInfoDto dto = new WeworkAccountBriefInfoDto();
            dto.setWeworkId(memberDto.getMemberWeworkId());
            dto.setWeworkNickname(memberDto.getMemberNickname());
            dto.setAlias(memberDto.getMemberWeworkAlias());
            resultList.add(dto);
        }
        timer.prettyPrint();
        return resultList;
    }

    @Override
    public Set<WeworkAndChatRoomDto> queryChatRoomList(LinkedHashSet<MultiSelectSingleWeworkInChatRoomListReqDto> multiWeworkMultiQueryParams, Boolean checkSelectCount, CurrentUserInfo currentUser) {
        Set<WeworkAndChatRoomDto> resultSet = new HashSet<>();
        // The user check runs before the empty check, so a missing user fails even with no params.
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        if (CollectionUtils.isEmpty(multiWeworkMultiQueryParams)) {
            log.info("multiQueryParams is empty");
            return resultSet;
        }
        StopWatch timer = new StopWatch("queryChatRoomList");
        // WriteMapNullValue keeps null fields in the logged JSON, showing which filters were left
        // unset.
        String paramsJson = JSON.toJSONString(multiWeworkMultiQueryParams, SerializerFeature.WriteMapNullValue);
        log.info("query multiSelectChatRoom with params={}", paramsJson);

        timer.start("queryMultiSelectChatRoomResult");

        // Results are keyed by robot id, so two requests for the same robot keep only one result
        // list.
        Map<String, List<SingleWeworkInChatRoomListRespDto>> resultMap = new ConcurrentHashMap<>();
        Map<String, Throwable> throwableMap = Maps.newConcurrentMap();

        // Each multi-select request runs async, and each of those starts its own async sub-queries
        // on the same pool.
        CompletableFuture.allOf(multiWeworkMultiQueryParams.stream().map(weworkInChatRoomListReqDto -> {
            CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {

                List<SingleWeworkInChatRoomListRespDto> respDtos = this.queryMultiSelectWeworkRoomList(weworkInChatRoomListReqDto, currentUser);
                if (CollectionUtils.isNotEmpty(respDtos)) {
                    resultMap.put(weworkInChatRoomListReqDto.getRobotWeworkId(), respDtos);
                }
            });

            return completableFuture.whenComplete((result, throwable) -> {
                if (Objects.nonNull(throwable)) {
                    throwableMap.put(weworkInChatRoomListReqDto.getRobotWeworkId(), throwable);
                    log.info("查询群全选数量错误, params={}, exception: ", weworkInChatRoomListReqDto, throwable);
                }
            });
        }).toArray(CompletableFuture[]::new)).join();
        if (throwableMap.size() > 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询数据错误");
        }
        timer.stop();

        List<SingleWeworkInChatRoomListRespDto> chatRoomList = new ArrayList<>();
        // Results are put back in the LinkedHashSet's order, since the concurrent map does not
        // keep insertion order.
        List<String> robotWeworkIdOrderedList = multiWeworkMultiQueryParams.stream().map(MultiSelectSingleWeworkInChatRoomListReqDto::getRobotWeworkId).collect(Collectors.toList());
        for (String robotWechatId : robotWeworkIdOrderedList) {
            List<SingleWeworkInChatRoomListRespDto> respDtoList = resultMap.get(robotWechatId);
            if (CollectionUtils.isEmpty(respDtoList)) {
                continue;
            }
            chatRoomList.addAll(respDtoList);
        }
        log.info("query multiSelectChatRoom resultSize={}", CollectionUtils.size(chatRoomList));
        if (CollectionUtils.isEmpty(chatRoomList)) {
            timer.prettyPrint();
            return resultSet;
        }
        // The cap applies only when checkSelectCount is true: 20000 rooms, or 2000 in rd and dev.
        // It counts before dedup, so one room listed under two robots counts twice.
        if (!(checkSelectCount == null) && checkSelectCount) {

            int taskMaxSelectCount = 20000;
            if (EnvironmentUtil.isXXEnvironment(EnvironmentUtil.Environment.rd)
                    || EnvironmentUtil.isXXEnvironment(EnvironmentUtil.Environment.dev)) {
                taskMaxSelectCount = 2000;
            }
            if (chatRoomList.size() > taskMaxSelectCount) {
                timer.prettyPrint();
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务选择群过多，超过" + taskMaxSelectCount);
            }
        }

        timer.start("transferChatRoomDto");
        Set<String> existChatRoomIds = new HashSet<>();
        // Dedup keeps each room under the first robot in request order, e.g. r1 listed for A then
        // B yields only (A, r1).
        for (SingleWeworkInChatRoomListRespDto chatRoomDto : chatRoomList) {
            String chatRoomId = chatRoomDto.getChatRoomId();
            if (existChatRoomIds.contains(chatRoomId)) {
                continue;
            }
            existChatRoomIds.add(chatRoomId);

            WeworkAndChatRoomDto wechatAndChatRoomDto = new WeworkAndChatRoomDto();
            // The robot id is read from the listed row itself, not from the outer request.
            wechatAndChatRoomDto.setRobotWeworkId(chatRoomDto.getRobotWeworkId());
            wechatAndChatRoomDto.setChatRoomId(chatRoomId);

            resultSet.add(wechatAndChatRoomDto);
        }
        timer.stop();
        timer.prettyPrint();
        log.info("query multiSelectChatRoom kick out repeat resultSize={}", CollectionUtils.size(resultSet));
        return resultSet;
    }

    @Override
    public Map<String, List<RobotDto>> queryChatRoomRobots(Collection<String> chatRoomIds, Long bizId) {
        log.info("queryChatRoomRobots with chatRoomIds={},bizId={}", chatRoomIds, bizId);
        // Empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(chatRoomIds)) {
            return Maps.newHashMap();
        }
        List<WeworkChatRoomRelation> relations = weworkChatRoomRelationMapper.queryChatRoomRobot(chatRoomIds, bizId);
        if (CollectionUtils.isEmpty(relations)) {
            return Maps.newHashMap();
        }
        Map<String, List<RobotDto>> result = Maps.newHashMap();
        for (WeworkChatRoomRelation relation : relations) {
            // Rows are grouped by room id; each row adds one entry with its role mapped through
            // ChatRoomMemberRole.memberRole and its member id as robot id.
            List<RobotDto> list = result.getOrDefault(relation.getChatRoomId(), Lists.newArrayList());
            RobotDto dto = new RobotDto();
            dto.setRole(ChatRoomMemberRole.memberRole(relation.getRole()));
            dto.setRobotId(relation.getMemberId());
            list.add(dto);
            result.put(relation.getChatRoomId(), list);
        }
        return result;
    }

    @Override
    public Set<String> queryChatRoomOwners(ChatRoomOwnerReqDto reqDto) {
        // Public entry point for request threads: it reads the user from LoginUtils and delegates
        // to the overload below.
        return queryChatRoomOwners(reqDto, LoginUtils.getCurrentUser());
    }

    /** singleWeworkInChatRoomList also runs on pool threads (select all), outside the request: the user is handed in. */
    private Set<String> queryChatRoomOwners(ChatRoomOwnerReqDto reqDto, CurrentUserInfo currentUserInfo) {
        // 获取可查询群
        SingleWeworkInChatRoomListReqDto chatRoomIdsReq = new SingleWeworkInChatRoomListReqDto();
        // No page is set on this id-only request, so every room of the account is a candidate
        // owner source.
        chatRoomIdsReq.setRobotWeworkId(reqDto.getRobotWeworkId());
        chatRoomIdsReq.setPageDto(null);
        // This goes through the permission check in singleWeworkInChatRoomIds, so an account the
        // user may not manage yields no rooms and no owners.
        List<String> chatRoomIds = singleWeworkInChatRoomIds(chatRoomIdsReq, currentUserInfo);

        log.info("query chatRoom owner list with params={}, operatorId={}", reqDto, currentUserInfo.getId());
        if (CollectionUtils.isEmpty(chatRoomIds)) {
            return Sets.newHashSet();
        }
        // The owner search is built from reqDto and limited to the rooms found above.
        ChatRoomOwnerQueryParams queryParams = reqDto.to();
        queryParams.setChatRoomIds(Sets.newHashSet(chatRoomIds));
        List<WeworkAliasInfo> weworkAliasInfos = weworkAliasInfoMapper.queryChatRoomOwner(queryParams);
        // Only owner account ids are returned, as a set, so owners of several rooms appear once.
        return weworkAliasInfos.stream().map(WeworkAliasInfo::getWeworkId).collect(Collectors.toSet());
    }
}
