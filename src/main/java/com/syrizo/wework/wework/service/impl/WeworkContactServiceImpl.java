/*
 * Answers account and contact lookups for the logged-in user's business, reading through MyBatis
 * mappers and enriching the rows with plan usage, online status and robot flags. Most methods take
 * the user from LoginUtils and scope queries by its bizId; multi-select instead passes the user it
 * was given down to the private contact query, so that query can run on pool threads. Paging is
 * optional: when a PageDto is supplied, PageHelper wraps the mapper call and the total is written
 * back into that same PageDto, so callers read the count from the object they passed in.
 * Multi-select turns each select-all query into contact ids concurrently, joins them with
 * explicitly chosen ids, then runs one final filtered contact query.
 */
package com.syrizo.wework.wework.service.impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.marketing.dto.ContactLabelResDto;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupWeworkIdMapper;
import com.syrizo.wework.dal.wework.dto.ContactListDto;
import com.syrizo.wework.dal.wework.dto.ContactListQueryParams;
import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountQueryDto;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactLabelRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.WeWorkStopWatch;
import com.syrizo.wework.wework.dto.WeworkContactQueryDto;
import com.syrizo.wework.wework.dto.WeworkContactResDto;
import com.syrizo.wework.wework.dto.WeworkQueryReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.QueryContactLabelDto;
import com.syrizo.wework.wework.dto.request.WeworkContactInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.enums.FriendshipEnum;
import com.syrizo.wework.wework.service.WeworkContactService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkContactServiceImpl implements WeworkContactService {
    private static final Logger log = LoggerFactory.getLogger(WeworkContactServiceImpl.class);

    @Resource
    private WeworkAccountMapper weworkAccountMapper;

    @Resource
    private WeworkContactMapper weworkContactMapper;

    @Resource
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;

    /**
     * Used only to mark which returned accounts are taken by a marketing plan.
     */
    @Resource
    private MarketingPlanGroupWeworkIdMapper planGroupWeworkIdMapper;

    @Resource
    private WeworkContactLabelRelationMapper weworkContactLabelRelationMapper;

    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;

    /**
     * Remote service asked for the live online status of accounts.
     */
    @Autowired
    private OperateService operateService;

    /**
     * Supplies the ids of users whose accounts the current user may manage, which bounds the
     * account list.
     */
    @Autowired
    private UserRoleCommonService userRoleCommonService;

    /**
     * Lists the accounts owned by manageable users, optionally paged, then fills plan usage and
     * online status only when the matching request flag is TRUE. A null flag counts as false. An
     * empty set of manageable users returns an empty list without touching the account table.
     */
    @Override
    public List<WeworkAccountInfoDto> queryWeworkAccountList(WeworkQueryReqDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null,
                "用户信息为空");
        log.info("queryWeworkAccountList params: {}", params.toString());

        // 获取当前登录用户可管理的用户id
        Set<Long> userIds = userRoleCommonService.getManageUserIds();
        if (CollectionUtils.isEmpty(userIds)) {
            return Lists.newArrayList();
        }

        // 构建查询参数
        WeworkAccountQueryDto queryParams = new WeworkAccountQueryDto();
        // The manageable user ids are the main filter; bizId and corpId scope the query to the
        // current tenant.
        queryParams.setManageUserIds(userIds);
        queryParams.setWeworkQuery(params.getNicknameLike());
        queryParams.setQueryWeworkIds(params.getQueryWeworkIds());
        queryParams.setBizId(currentUserInfo.getBizId());
        queryParams.setCorpId(currentUserInfo.getCorpId());

        List<WeworkAccountInfoDto> wechatAccountList;

        // 分页查询
        if (params.getPageDto() != null) {
            PageDto pageDto = params.getPageDto();
            // PageHelper applies the page limit to the single mapper call inside the lambda. The
            // total is cast to int and stored in the caller's PageDto, so the caller reads it from
            // its own object.
            Page<WeworkAccountInfoDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> weworkAccountMapper.queryWeworkAccountList(queryParams));
            wechatAccountList = page.getResult();
            pageDto.setCount((int) page.getTotal());
        } else {
            wechatAccountList = weworkAccountMapper.queryWeworkAccountList(queryParams);
        }

        if (CollectionUtils.isEmpty(wechatAccountList)) {
            return new ArrayList<>();
        }

        // Ids come from the returned rows only, so the plan and status lookups below cover just
        // the current page.
        List<String> weworkIds = wechatAccountList.stream().map(account -> account
                .getWeworkId()).collect(Collectors.toList());

        // 标记账号计划信息
        if (params.getShowWeworkUseByPlan() != null && params.getShowWeworkUseByPlan()) {
            // The second argument is passed as null; the lookup is keyed by the page's account ids
            // and the tenant's bizId.
            List<WeworkAccountInfoDto> queryUseInfoList =
                    planGroupWeworkIdMapper.queryWeworkUseByPlanInfo(weworkIds,
                    null, currentUserInfo.getBizId());
            if (CollectionUtils.isEmpty(queryUseInfoList)) {
                for (WeworkAccountInfoDto weworkAccount : wechatAccountList) {
                    weworkAccount.setIsUseByPlan(false);
                }
            } else {
                // Each account is reset to false, then flipped by every usage row with the same
                // weworkId. When several rows match one account, the last one decides planName and
                // isEnabled. Example: rows for account A from plans P1 then P2 leave planName P2.
                for (WeworkAccountInfoDto weworkAccount : wechatAccountList) {
                    weworkAccount.setIsUseByPlan(false);
                    queryUseInfoList.forEach(item -> {
                        if (item.getWeworkId().equals(weworkAccount.getWeworkId())) {
                            weworkAccount.setIsUseByPlan(true);
                            weworkAccount.setPlanName(item.getPlanName());
                            weworkAccount.setIsEnabled(item.getIsEnabled());
                        }
                    });
                }
            }
        }

        // 设置机器人是否在线
        if (params.getShowOnlineStatus() != null && params.getShowOnlineStatus()) {
            // A null data list leaves every account's online field untouched; accounts absent from
            // the response also keep their default value.
            BaseResponse<List<WeworkStatusInfo>> listBaseResponse = operateService.queryWeworksStatus(currentUserInfo.getBizId(), weworkIds);
            List<WeworkStatusInfo> weworkStatusInfos = listBaseResponse.getData();
            if (weworkStatusInfos != null) {
                wechatAccountList.forEach(item -> {
                    String weworkId = item.getWeworkId();
                    weworkStatusInfos.forEach(weworkStatus -> {
                        if (weworkStatus.getWeworkId().equals(weworkId)) {
                            item.setOnline(weworkStatus.isOnline());
                        }
                    });
                });
            }
        }

        return wechatAccountList;
    }

    /**
     * Reads the user from the request's login context, then delegates to the overload that accepts
     * the user.
     */
    @Override
    public List<WeworkContactResDto> queryWechatContactList(WeworkContactQueryDto weworkContactQueryDto) {
        return queryWechatContactList(weworkContactQueryDto, LoginUtils.getCurrentUser());
    }

    /** The select-all fan-out runs on pool threads, outside the request: the user is handed in. */
    private List<WeworkContactResDto> queryWechatContactList(WeworkContactQueryDto weworkContactQueryDto, CurrentUserInfo currentUserInfo) {
        // Fails with IllegalArgumentException when no user is given, before any query runs.
        Preconditions.checkArgument(currentUserInfo != null,
                "用户信息为空");
        log.info("queryWechatContactList params: {}", weworkContactQueryDto);
        //参数校验
        weworkContactQueryDto.checkParams();
        // Each named segment is opened with start and closed with stop, and print runs on both
        // return paths so timings are logged for empty results too.
        WeWorkStopWatch timer = new WeWorkStopWatch("queryWechatContactListTimer", true, log);
        PageDto pageDto = weworkContactQueryDto.getPageDto();
        List<WeworkContactResDto> result = new ArrayList<>();
        //构造查询参数
        ContactListQueryParams queryParams = weworkContactQueryDto.buildQueryParams();
        queryParams.setBizId(currentUserInfo.getBizId());

        timer.start("queryMemberWechat");
        //如果要查询群成员则把群成员id列表加载到参数对象
        if (StringUtils.isNotBlank(weworkContactQueryDto.getChatRoomId())) {
            // A chat room with no member rows leaves the member id set as null rather than an
            // empty set.
            List<String> chatRoomInfoDtoList = weworkChatRoomRelationMapper.queryMemberWechat(
                    weworkContactQueryDto.getChatRoomId());
            Set<String> chatRoomMemberIdSet = null;
            if (CollectionUtils.isNotEmpty(chatRoomInfoDtoList)) {
                chatRoomMemberIdSet = chatRoomInfoDtoList.stream().collect(Collectors.toSet());
            }
            queryParams.setChatRoomMemberIds(chatRoomMemberIdSet);
        }
        timer.stop();

        timer.start("queryRobotWeworkId");
        //是否为机器人联系人
        List<String> robotWeworkIds = weworkAccountMapper.queryRobotWeworkId(currentUserInfo.getBizId());
        timer.stop();
        Set<String> robotWeworkSet = robotWeworkIds.stream().collect(Collectors.toSet());
        // The robot id set goes to the query only when the caller asks for robots or non-robots;
        // otherwise the query is not filtered by robot status.
        if (queryParams.getIsRobotContact() != null) {
            queryParams.setRobotContactIds(robotWeworkSet);
        }

        //如果需要分页则分页查询
        List<ContactListDto> contactListDtos;
        if (pageDto != null) {
            timer.start("pageQueryWeworkContactList");
            // Paging counts rows before notSelect ids are dropped below, so the stored count
            // includes excluded contacts.
            Page<ContactListDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> weworkContactMapper.queryWeworkContactList(queryParams));
            contactListDtos = page.getResult();
            pageDto.setCount((int) page.getTotal());
            timer.stop();
        } else {
            timer.start("queryWeworkContactList");
            contactListDtos = weworkContactMapper.queryWeworkContactList(queryParams);
            timer.stop();
        }

        // Returns the same mutable empty list that the loop would have filled.
        if (CollectionUtils.isEmpty(contactListDtos)) {
            //返回空列表
            timer.print();
            return result;
        }

        //要排除的请求参数里面的不选的联系人id列表
        Set<String> notSelect = weworkContactQueryDto.getNotSelectIds();

        // Exclusion runs after paging, so a page can hold fewer rows than pageSize. Example:
        // pageSize 10 with 2 excluded ids on that page returns 8 rows while the count is
        // unchanged.
        timer.start("loop");
        //构造返回的数据
        //联系人列表是否为机器人
        for (ContactListDto contactListDto : contactListDtos) {
            //排除不选的联系人
            if (CollectionUtils.isNotEmpty(notSelect) && notSelect.contains(contactListDto.getWeworkId())) {
                continue;
            }

            //封装
            WeworkContactResDto weworkContactResDto = WeworkContactResDto.buildWeworkContactRes(contactListDto);

            // Without a robot filter, each row is checked against the full robot set; with robot
            // set {a, b}, contact a becomes true and c stays false. With a filter, every returned
            // row already matches it, so the filter value is copied as is.
            if (weworkContactQueryDto.getIsRobotContact() == null) {
                //判断机器人
                weworkContactResDto.setIsRobotContact(false);
                robotWeworkSet.forEach(item -> {
                    if (item.equals(weworkContactResDto.getWeworkId())) {
                        weworkContactResDto.setIsRobotContact(true);
                    }
                });
            } else {
                //查询参数要的是机器人或者非机器人直接设置
                weworkContactResDto.setIsRobotContact(queryParams.getIsRobotContact());
            }

            result.add(weworkContactResDto);
        }
        timer.stop();
        timer.print();
        return result;
    }

    /**
     * Returns the ids, not a number, of contacts matching the same filters as the contact list,
     * with no paging and no row building. The chat room and robot handling repeat the list query's
     * steps, so changes to one should be mirrored in the other.
     */
    @Override
    public List<String> queryCountContactList(WeworkContactQueryDto weworkContactQueryDto){
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null,
                "用户信息为空");
        log.info("queryCountContactList params: {}", weworkContactQueryDto);

        weworkContactQueryDto.checkParams();
        //构造查询参数
        ContactListQueryParams queryParams = weworkContactQueryDto.buildQueryParams();
        queryParams.setBizId(currentUserInfo.getBizId());
        //如果要查询群成员则把群成员id列表加载到参数对象
        if (StringUtils.isNotBlank(weworkContactQueryDto.getChatRoomId())) {
            List<String> chatRoomInfoDtoList = weworkChatRoomRelationMapper.queryMemberWechat(
                    weworkContactQueryDto.getChatRoomId());
            Set<String> chatRoomMemberIdSet = null;
            if (CollectionUtils.isNotEmpty(chatRoomInfoDtoList)) {
                chatRoomMemberIdSet = chatRoomInfoDtoList.stream().collect(Collectors.toSet());
            }
            queryParams.setChatRoomMemberIds(chatRoomMemberIdSet);
        }
        //是否为机器人联系人
        List<String> robotWeworkIds = weworkAccountMapper.queryRobotWeworkId(currentUserInfo.getBizId());
        Set<String> robotWeworkSet = robotWeworkIds.stream().collect(Collectors.toSet());
        if (queryParams.getIsRobotContact() != null) {
            queryParams.setRobotContactIds(robotWeworkSet);
        }
        // The mapper returns every matching id; size of this list is what callers count.
        List<String> result = weworkContactMapper.queryCountContactList(queryParams);
        Set<String> notSelect = weworkContactQueryDto.getNotSelectIds();
        if(CollectionUtils.isNotEmpty(notSelect) && CollectionUtils.isNotEmpty(result)){
            // Removes the mapper's own list entries in place; every occurrence of an excluded id
            // is dropped.
            result.removeAll(notSelect);
        }
        return result;
    }

    /**
     * Lists the chat rooms in which a contact appears alongside a robot account. The PageDto is
     * passed straight to the mapper rather than through PageHelper, and the total comes from a
     * separate count query.
     */
    @Override
    public List<WeworkChatRoomRespDto> queryContactInChatRoom(WeworkContactInChatRoomListReqDto params) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("queryContactInChatRoom with param:{}, operatorId:{}", params, currentUser.getId());
        // bizId must be present because both queries below are scoped by it.
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id不能为空");

        params.validate();

        List<WeworkChatRoomRespDto> resultList = new ArrayList<>();
        String robotWechatId = params.getRobotWeworkId();
        String contactId = params.getContactId();
        PageDto pageDto = params.getPageDto();
        Long bizId = currentUser.getBizId();
        List<WeworkReportChatRoom> weworkChatRoomList =
                weworkReportChatRoomMapper.queryContactInChatRoomList(bizId,
                robotWechatId, contactId, pageDto);
        // An empty page returns before the count query runs, so the PageDto count is not updated
        // in that case.
        if (org.apache.commons.collections4.CollectionUtils.isEmpty(weworkChatRoomList)) {
            return resultList;
        }

        if (params.getPageDto() != null) {
            params.getPageDto().setCount(weworkReportChatRoomMapper.queryContactInChatRoomListCount(
                    bizId, robotWechatId, contactId));
            // curPageCount records the size of this page, next to the overall count.
            params.getPageDto().setCurPageCount(weworkChatRoomList.size());
        }

        // Only the room id and nickname are carried over; the nickname becomes the response's room
        // name.
        for (WeworkReportChatRoom weworkChatRoom : weworkChatRoomList) {
            WeworkChatRoomRespDto respDto = new WeworkChatRoomRespDto();
            respDto.setChatRoomId(weworkChatRoom.getChatRoomId());
            respDto.setChatRoomName(weworkChatRoom.getNickname());
            resultList.add(respDto);
        }

        return resultList;
    }

    /**
     * Builds one contact list from two kinds of selection: ids picked one by one in commonSelect,
     * and select-all queries in multiQueryParams, each turned into ids minus its exclusions. The
     * union is then queried once for the robot, filtered by the name keyword and paged by the
     * caller's PageDto.
     */
    @Override
    public List<WeworkContactResDto> queryMultiSelectWechatContactList(MultiSelectWechatContactListReqDto params, CurrentUserInfo currentUserInfo) {
        Preconditions.checkArgument(currentUserInfo != null,
                "用户登录信息为空");
        log.info("handle queryMultiSelectWechatContactList all contact params={}, userId={}",
                params, currentUserInfo.getId());
        String robotWeworkId = params.getRobotWeworkId();
        Set<String> commonSelect = params.getCommonSelect();
        Set<WeworkContactQueryDto> multiQueryParams = params.getMultiQueryParams();
        // A blank robot id returns an empty list before any query or async work starts.
        if (StringUtils.isBlank(robotWeworkId)) {
            //没有机器人id直接返回空
            return new ArrayList<>();
        }

        WeWorkStopWatch timer = new WeWorkStopWatch("queryMultiSelectWechatContactListTimer", true, log);
        // A concurrent set is needed because the async tasks add ids to it at the same time.
        Set<String> resultContactIds = Sets.newConcurrentHashSet();

        //普通选择的
        if (CollectionUtils.isNotEmpty(commonSelect)) {
            // Directly chosen ids are added without checks; only the final query filters them by
            // robot and keyword.
            resultContactIds.addAll(commonSelect);
        }

        timer.start("multipleQuery");
        //并发查询
        if (CollectionUtils.isNotEmpty(multiQueryParams)) {
            Map<String, Throwable> throwableMap = Maps.newConcurrentMap();
            // Each select-all query runs as its own runAsync task with no executor given, so it
            // uses the common ForkJoinPool; allOf then waits for all of them before the failure
            // check.
            CompletableFuture.allOf(multiQueryParams.stream().map(wechatContactListReqDto -> {
                CompletableFuture<Void> completableFuture = CompletableFuture.runAsync(() -> {
                    //加入全选的联系人
                    Set<String> singleQueryResultContactIds =
                            handleSelectAllContact(wechatContactListReqDto, currentUserInfo);
                    if (CollectionUtils.isNotEmpty(singleQueryResultContactIds)) {
                        resultContactIds.addAll(singleQueryResultContactIds);
                        // Writes the resolved ids back into the request's query object, replacing
                        // its exclusion set with the chosen ids.
                        wechatContactListReqDto.setContactIds(singleQueryResultContactIds);
                    }
                });

                //设置异常处理
                return completableFuture.whenComplete((result, throwable) -> {
                    // Failures are keyed by the query's robot id, so two failing queries for one
                    // robot keep one entry; the map is only checked for being non-empty.
                    if (Objects.nonNull(throwable)) {
                        throwableMap.put(wechatContactListReqDto.getRobotWeworkId(), throwable);
                        log.info("查询联系人全选信息错误, params={}, exception: ", wechatContactListReqDto, throwable);
                    }
                });
            }).toArray(CompletableFuture[]::new)).join();

            // Any failed select-all query fails the whole request with a business error instead of
            // returning partial ids.
            if (throwableMap != null && throwableMap.size() > 0) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询数据错误");
            }
        }
        timer.stop();

        // With neither direct picks nor select-all results, an empty list is returned and no final
        // query runs.
        if (CollectionUtils.isEmpty(resultContactIds)) {
            timer.print();
            return new ArrayList<>();
        }

        timer.start("queryWechatContactList");
        //构造最终参数
        WeworkContactQueryDto contactListReqDto = new WeworkContactQueryDto();
        contactListReqDto.setRobotWeworkId(robotWeworkId);
        contactListReqDto.setContactIds(resultContactIds);
        //搜索关键字
        contactListReqDto.setNicknameOrRemarkLike(params.getNameQuery());
        contactListReqDto.setPageDto(params.getPageDto());

        // The paging total is written into the caller's PageDto, since the same instance was
        // placed on the final query.
        List<WeworkContactResDto> wechatContactListRespDtoList = queryWechatContactList(contactListReqDto, currentUserInfo);
        timer.stop();

        //设置分页组件
        params.setPageDto(contactListReqDto.getPageDto());
        timer.print();
        return wechatContactListRespDtoList;
    }

    /**
     * In select-all mode the query's contactIds hold contacts to exclude. The method clears paging
     * and contactIds, fetches every matching contact, restores contactIds, then removes the
     * exclusions. Example: matches {a, b, c} with contactIds {b} give {a, c} and totalCount 2. The
     * PageDto is left null afterwards.
     */
    private Set<String> handleSelectAllContact(WeworkContactQueryDto params, CurrentUserInfo currentUserInfo) {
        log.info("handle select all contact params={}, userId={}", params, currentUserInfo.getId());

        // A null or empty exclusion set is swapped for a new empty set, so the restore step below
        // always puts back a non-null set.
        Set<String> contactIds = params.getContactIds();
        if (CollectionUtils.isEmpty(contactIds)) {
            contactIds = Sets.newHashSet();
        }

        WeWorkStopWatch timer = new WeWorkStopWatch("handleSelectAllContactTimer", true, log);
        //不设置分页表示查询所有
        params.setPageDto(null);
        //去除联系人id列表查询所有包含和排除的
        params.setContactIds(Collections.emptySet());
        // Runs the full contact query with the same user; contactIds must be emptied first, or the
        // query would be limited to the ids meant for exclusion.
        timer.start("queryWechatContactList");
        List<WeworkContactResDto> wechatContactListRespDtos = queryWechatContactList(params, currentUserInfo);
        timer.stop();

        //还原
        params.setContactIds(contactIds);

        //如果查询为空直接返回空set
        if (CollectionUtils.isEmpty(wechatContactListRespDtos)) {
            timer.print();
            return Collections.emptySet();
        }

        // Now restored, the original contactIds act as the exclusion list.
        Set<String> kickContactWechatIdsSet = contactIds;

        //获取所有的联系人id
        Set<String> allContactWehatIds = wechatContactListRespDtos.stream().map(
                WeworkContactResDto::getWeworkId).collect(Collectors.toSet());

        //如果有要排除的联系人
        if (CollectionUtils.isNotEmpty(kickContactWechatIdsSet)) {
            //排除不想要的
            allContactWehatIds.removeAll(kickContactWechatIdsSet);
        }

        // When exclusions remove every match, an empty set is returned and totalCount is left
        // unset; otherwise totalCount records how many ids remain.
        if (CollectionUtils.isEmpty(allContactWehatIds)) {
            timer.print();
            return Collections.emptySet();
        }

        //所有的联系人数
        params.setTotalCount(allContactWehatIds.size());
        timer.print();
        return allContactWehatIds;
    }

    /**
     * Lists the labels attached to one contact of one robot account within the current bizId,
     * paged through PageHelper when a PageDto is given.
     */
    @Override
    public List<ContactLabelResDto> queryContactLabelList(QueryContactLabelDto queryContactLabelDto) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null,
                "用户信息不能为空");
        log.info("queryContactLabelList params: {}", queryContactLabelDto);
        queryContactLabelDto.checkParams();
        PageDto pageDto = queryContactLabelDto.getPageDto();
        List<ContactLabelResDto> result;
        if (pageDto != null) {
            // The label query runs inside PageHelper so the page limit and total apply to it; the
            // total goes into the request's PageDto.
            Page<ContactLabelResDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> weworkContactLabelRelationMapper.queryContactLabelList(currentUserInfo.getBizId(),
                            queryContactLabelDto.getRobotWeworkId(), queryContactLabelDto.getContactId()));
            result = page.getResult();
            pageDto.setCount((int) page.getTotal());
        } else {
            result = weworkContactLabelRelationMapper.queryContactLabelList(currentUserInfo.getBizId(),
                    queryContactLabelDto.getRobotWeworkId(), queryContactLabelDto.getContactId());
        }
        return result;
    }

    /**
     * 查询联系人状态
     */
    @Override
    public FriendshipEnum queryContactStatus(QueryContactLabelDto req) {
        // Missing request, contact id or robot id is answered as NOT_FRIEND instead of raising an
        // error.
        if (req == null || StringUtils.isEmpty(req.getContactId()) || StringUtils.isEmpty(req.getRobotWeworkId())) {
            return FriendshipEnum.NOT_FRIEND;
        }
        // With no row for the robot and contact pair, the result is NOT_FRIEND. The checks run in
        // order, so a row flagged as both deleted and zombie reports DELETED; a row with neither
        // flag reports FRIEND.
        WeworkContact weworkContact = weworkContactMapper.queryByWeworkIdAndContactId(req.getRobotWeworkId(), req.getContactId());
        if (weworkContact == null) {
            return FriendshipEnum.NOT_FRIEND;
        } else if (weworkContact.getIsDeleted().intValue() == 1) {
            return FriendshipEnum.DELETED;
        } else if (weworkContact.getIsZombieFans().intValue() == 1) {
            return FriendshipEnum.ZOMBIE;
        } else {
            return FriendshipEnum.FRIEND;
        }
    }

}
