/*
 * Serves the statistics pages of a marketing plan: the friend requests it produced, the chat rooms
 * it fed and the members who joined or left them. Add-friend rows are read through the contact
 * mapper, then enriched in bulk with user-center names, online state from the common market
 * service and friend-log entries keyed by apply request id. Status codes are shifted by one
 * between the request and the stored values before the query runs, and shifted back on the way
 * out. The export methods reuse the query paths without paging, and acceptAddFriend sends a single
 * accept call to the contact service.
 */
package com.syrizo.wework.marketing.service.Impl;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.marketing.dto.ChatRoomMemInfoDto;
import com.syrizo.wework.dal.marketing.dto.FriendListRequestDto;
import com.syrizo.wework.dal.marketing.dto.PlanChatRoomInfoDto;
import com.syrizo.wework.dal.marketing.dto.QueryChatRoomMemParams;
import com.syrizo.wework.dal.marketing.dto.QueryPlanAddFriendDto;
import com.syrizo.wework.dal.marketing.dto.QueryPlanChatRoomParams;
import com.syrizo.wework.dal.marketing.dto.WeworkRes;
import com.syrizo.wework.dal.marketing.entity.MarketWeworkContact;
import com.syrizo.wework.dal.marketing.entity.MarketingPlan;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMemberMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketWeworkContactMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanMapper;
import com.syrizo.wework.dal.reply.dto.FriendLogInfoDto;
import com.syrizo.wework.dal.reply.mapper.LogicAutoAcceptFriendLogMapper;
import com.syrizo.wework.dto.common.enums.AddFriendStatusType;
import com.syrizo.wework.dto.common.enums.ChatRoomMemStatusType;
import com.syrizo.wework.dto.common.enums.ExitChatRoomType;
import com.syrizo.wework.dto.common.enums.JoinChatRoomStatusType;
import com.syrizo.wework.dto.common.enums.JoinChatRoomType;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.contact.request.AcceptFriendReq;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.marketing.dto.ExportAddFriendDto;
import com.syrizo.wework.marketing.dto.QuitChatRoomExportDto;
import com.syrizo.wework.marketing.dto.request.ChatRoomMemRequestDto;
import com.syrizo.wework.marketing.dto.request.JoinChatRoomRequestDto;
import com.syrizo.wework.marketing.dto.response.MarketAddFriendRes;
import com.syrizo.wework.marketing.dto.response.UserRes;
import com.syrizo.wework.marketing.service.MarketingPlanStatsService;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every field is an injected collaborator and no request data is kept on the instance, so the
 * singleton bean can serve concurrent calls.
 */
@Service
public class MarketingPlanStatsServiceImp implements MarketingPlanStatsService {

    private static final Logger log = LoggerFactory.getLogger(MarketingPlanStatsServiceImp.class);

    @Resource
    private MarketingPlanMapper marketingPlanMapper;

    @Resource
    private MarketWeworkContactMapper marketWeworkContactMapper;

    @Resource
    private MarketChatRoomMapper chatRoomMapper;

    @Resource
    private MarketChatRoomMemberMapper chatRoomMemberMapper;

    /**
     * Reads friend-log rows by apply request id; these supply error messages and fallback contact
     * names and avatars.
     */
    @Resource
    private LogicAutoAcceptFriendLogMapper logicAutoAcceptFriendLogMapper;

    @Autowired
    private UserCommonService userCommonService;

    @Autowired
    private ContactService contactService;


    /**
     * Used only to look up the online state of wework accounts, returned as a map keyed by wework
     * id.
     */
    @Autowired
    private CommonMarketServiceImp commonMarketServiceImp;

    /**
     * 查询添加好友数据列表
     *
     * @param friendListRequestDto
     * @return
     */
    @Override
    public List<MarketAddFriendRes> queryAddFriendList(FriendListRequestDto friendListRequestDto) {
        log.info("queryAddFriendList params: {}", friendListRequestDto);
        // Taken before the argument check; the bizId it carries scopes the query at 112 and the
        // online-status lookup at 127.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // A null request or plan id throws IllegalArgumentException, before any database access.
        Preconditions.checkArgument(friendListRequestDto != null && friendListRequestDto.getId() != null);
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(friendListRequestDto.getId());
        // A missing or soft-deleted plan yields an empty list rather than an error, so callers
        // cannot tell it apart from a plan with no rows.
        if (marketingPlan == null || marketingPlan.getIsDeleted() == 1) {
            log.warn("queryAddFriendList marketplan is not exist or is delete");
            return Lists.newArrayList();
        }
        // Whatever bizId the caller sent is replaced by the logged-in user's, so rows always come
        // from the current business.
        friendListRequestDto.setBizId(currentUserInfo.getBizId());
        if (friendListRequestDto.getStatus() != null) {
            // The request object itself is changed: a client status of 0 is queried as stored
            // status 1. Passing the same object in again would add 1 a second time.
            friendListRequestDto.setStatus(friendListRequestDto.getStatus() + 1);
        }
        // pageDto is used without a null check here, so this method needs paging info, unlike
        // queryJoinChatRoomList.
        PageDto pageDto = friendListRequestDto.getPageDto();
        // PageHelper applies the limit only to the mapper query run inside doSelectPage;
        // page.getTotal() is the count of all matching rows.
        Page<QueryPlanAddFriendDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                .doSelectPage(() -> marketWeworkContactMapper.selectPlanAddFriend(friendListRequestDto));
        pageDto.setCount((int) page.getTotal());
        List<QueryPlanAddFriendDto> result = page.getResult();
        pageDto.setCurPageCount(result.size());
        // A set removes duplicate user ids, so the user center is queried once per page with each
        // id once.
        Set<Long> userSet = Sets.newHashSet();
        result.forEach(item -> userSet.add(item.getUserId()));
        List<UserRespDto> userRespDtoList = userCommonService.queryUserByIds(userSet);
        List<MarketAddFriendRes> resList = new ArrayList<>();
        List<String> weworkIdList = result.stream().map(item -> item.getWeworkId()).collect(Collectors.toList());
        // Online state is fetched in one batch for the page; wework ids with no entry are shown
        // offline at 159.
        Map<String, WeworkStatusInfo> weworkStatusInfoMap = commonMarketServiceImp.queryWeworkStatusInfo(weworkIdList, currentUserInfo.getBizId());
        List<String> requestIds = Lists.newArrayList();
        result.forEach(item -> {
            if (StringUtils.isNotBlank(item.getApplyRequestId())) {
                requestIds.add(item.getApplyRequestId());
            }
        });
        // Only rows with a non-blank apply request id take part in the log lookup; the rest get no
        // error message or fallback.
        Map<String, FriendLogInfoDto> friendLogInfoDtoMap = queryFriendLogInfo(requestIds);
        for (QueryPlanAddFriendDto addFriendDto : result) {
            MarketAddFriendRes marketAddFriendRes = new MarketAddFriendRes();
            marketAddFriendRes.setId(addFriendDto.getId());
            WeworkRes contactDto = new WeworkRes();
            contactDto.setWeworkId(addFriendDto.getContactId());
            // The contact's remark is preferred as the display name; the nickname is used only
            // when the remark is blank.
            String nickName = addFriendDto.getContactRemark();
            if (StringUtils.isBlank(nickName)) {
                nickName = addFriendDto.getContactNickName();
            }
            contactDto.setNickname(nickName);
            contactDto.setAvatar(addFriendDto.getContactAvatar());
            contactDto.setExternalFlag(addFriendDto.getExternalFlag());
            String corpName = addFriendDto.getCorpName();
            contactDto.setCorpName(corpName);
            marketAddFriendRes.setContact(contactDto);

            WeworkRes weworkDto = new WeworkRes();
            weworkDto.setWeworkId(addFriendDto.getWeworkId());
            weworkDto.setNickname(addFriendDto.getWeworkNickname());
            weworkDto.setAvatar(addFriendDto.getWeworkAvatar());
            WeworkStatusInfo weworkStatusInfo = weworkStatusInfoMap.get(addFriendDto.getWeworkId());
            if (weworkStatusInfo != null) {
                weworkDto.setOnline(weworkStatusInfo.isOnline());
            } else {
                weworkDto.setOnline(false);
            }
            marketAddFriendRes.setWework(weworkDto);
            marketAddFriendRes.setReceiveTime(addFriendDto.getReceiveTime());
            // 通过时显示成功时间
            if (addFriendDto.getStatus() == 2) {
                marketAddFriendRes.setSuccessTime(addFriendDto.getSuccessTime());
            }
            // 从好友日志补充错误信息和联系人信息
            if (StringUtils.isNotBlank(addFriendDto.getApplyRequestId())) {
                FriendLogInfoDto friendLogInfoDto = friendLogInfoDtoMap.get(addFriendDto.getApplyRequestId());
                if (friendLogInfoDto != null) {
                    // Stored status 1 is the only case whose log error message is copied into the
                    // response.
                    if (addFriendDto.getStatus() == 1) {
                        marketAddFriendRes.setErrorMsg(friendLogInfoDto.getErrorMsg());
                    }
                    // If either the avatar or the nickname is blank, both are replaced from the
                    // log, which also discards a remark chosen at 140.
                    if (StringUtils.isBlank(addFriendDto.getContactAvatar()) || StringUtils.isBlank(addFriendDto.getContactNickName())) {
                        marketAddFriendRes.getContact().setNickname(friendLogInfoDto.getContactNickname());
                        marketAddFriendRes.getContact().setAvatar(friendLogInfoDto.getContactAvatar());
                    }
                }
            }
            // Converts back to the client scale: stored 2 is returned as 1, and stored 1 as 0.
            marketAddFriendRes.setStatus(addFriendDto.getStatus() - 1);
            // Linear scan of the page's users for each row; if several users match, the last one
            // scanned sets userRes, and a row with no match leaves it unset.
            userRespDtoList.forEach(item -> {
                if (item.getId().compareTo(addFriendDto.getUserId()) == 0) {
                    UserRes userRes = new UserRes();
                    userRes.setName(item.getName());
                    userRes.setUserId(item.getId());
                    userRes.setNickname(item.getNickname());
                    marketAddFriendRes.setUserRes(userRes);
                }
            });
            resList.add(marketAddFriendRes);
        }
        return resList;
    }

    /**
     * Turns one batch query into a lookup map; an empty list returns an empty map without touching
     * the database.
     */
    private Map<String, FriendLogInfoDto> queryFriendLogInfo(List<String> requestIdList) {
        if (CollectionUtils.isEmpty(requestIdList)) {
            return Maps.newHashMap();
        }
        Map<String, FriendLogInfoDto> friendLogInfoDtoMap = Maps.newHashMap();
        List<FriendLogInfoDto> friendLogInfoDtos = logicAutoAcceptFriendLogMapper.queryFriendLogByApplyRequestId(requestIdList);
        for (FriendLogInfoDto friendLogInfoDto : friendLogInfoDtos) {
            // When two log rows share an apply request id, the later one overwrites the earlier,
            // so the last row returned wins.
            friendLogInfoDtoMap.put(friendLogInfoDto.getApplyRequestId(), friendLogInfoDto);

        }
        return friendLogInfoDtoMap;
    }

    /**
     * 导出营销计划添加好友数据
     *
     * @param friendListRequestDto
     * @return
     */
    @Override
    public List<ExportAddFriendDto> exportAddFriendList(FriendListRequestDto friendListRequestDto) {
        // Same filtering, status shift and log enrichment as queryAddFriendList, but returns every
        // matching row unpaged, without online state, and with flattened text fields.
        log.info("exportAddFriendList params: {}", friendListRequestDto);
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(friendListRequestDto != null && friendListRequestDto.getId() != null);
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(friendListRequestDto.getId());
        if (marketingPlan == null || marketingPlan.getIsDeleted() == 1) {
            return Lists.newArrayList();
        }
        friendListRequestDto.setBizId(currentUserInfo.getBizId());
        if (friendListRequestDto.getStatus() != null) {
            // Same in-place shift as in the list query: a client status of 1 becomes stored status
            // 2 for the SQL.
            friendListRequestDto.setStatus(friendListRequestDto.getStatus() + 1);
        }
        // Called directly with no PageHelper set up, so the full result set is loaded into memory.
        List<QueryPlanAddFriendDto> result = marketWeworkContactMapper.selectPlanAddFriend(friendListRequestDto);
        Set<Long> userSet = Sets.newHashSet();
        result.forEach(item -> userSet.add(item.getUserId()));
        List<UserRespDto> userRespDtoList = userCommonService.queryUserByIds(userSet);
        List<ExportAddFriendDto> resList = new ArrayList<>();
        List<String> requestIds = Lists.newArrayList();
        result.forEach(item -> {
            if (StringUtils.isNotBlank(item.getApplyRequestId())) {
                requestIds.add(item.getApplyRequestId());
            }
        });
        Map<String, FriendLogInfoDto> friendLogInfoDtoMap = queryFriendLogInfo(requestIds);
        for (QueryPlanAddFriendDto addFriendDto : result) {
            ExportAddFriendDto exportAddFriendDto = new ExportAddFriendDto();
            String nickName = addFriendDto.getContactRemark();
            if (StringUtils.isBlank(nickName)) {
                nickName = addFriendDto.getContactNickName();
            }
            exportAddFriendDto.setContactName(nickName);
            exportAddFriendDto.setWeworkName(addFriendDto.getWeworkNickname());
            exportAddFriendDto.setReceiveTime(addFriendDto.getReceiveTime());
            if (addFriendDto.getStatus() == 2) {
                exportAddFriendDto.setSuccessTime(addFriendDto.getSuccessTime());
            }
            // The stored status is shifted back by one before the enum lookup, so stored 2 is
            // described by the AddFriendStatusType entry for 1.
            exportAddFriendDto.setStatus(AddFriendStatusType.getType(addFriendDto.getStatus() - 1).getDesc());
            // 从好友日志补充错误信息和联系人名称
            if (StringUtils.isNotBlank(addFriendDto.getApplyRequestId())) {
                FriendLogInfoDto friendLogInfoDto = friendLogInfoDtoMap.get(addFriendDto.getApplyRequestId());
                if (friendLogInfoDto != null) {
                    if (addFriendDto.getStatus() == 1) {
                        exportAddFriendDto.setErrorMsg(friendLogInfoDto.getErrorMsg());
                    }
                    // Only a blank avatar triggers the fallback here, and it replaces the contact
                    // name even when a remark was set at 245.
                    if (StringUtils.isBlank(addFriendDto.getContactAvatar())) {
                        exportAddFriendDto.setContactName(friendLogInfoDto.getContactNickname());
                    }
                }
            }
            userRespDtoList.forEach(item -> {
                if (item.getId().compareTo(addFriendDto.getUserId()) == 0) {
                    // Builds the user column as nickname followed by the name in parentheses, e.g.
                    // nickname "amy" and name "Amy Li" give "amy(Amy Li)".
                    exportAddFriendDto.setUserName(item.getNickname() + "(" + item.getName() + ")");
                }
            });
            resList.add(exportAddFriendDto);
        }
        return resList;
    }

    /**
     * 查询营销计划入群列表数据
     *
     * @param joinChatRoomRequestDto
     * @return
     */
    @Override
    public List<PlanChatRoomInfoDto> queryJoinChatRoomList(JoinChatRoomRequestDto joinChatRoomRequestDto) {
        log.info("queryJoinChatRoomList params: {}", joinChatRoomRequestDto);
        // Only the plan id is required; any status in the request is passed on unshifted, unlike
        // the member query.
        Preconditions.checkArgument(joinChatRoomRequestDto.getId() != null);
        QueryPlanChatRoomParams params = BeanUtil.convert(joinChatRoomRequestDto, QueryPlanChatRoomParams.class);
        List<PlanChatRoomInfoDto> list;
        PageDto pageDto = joinChatRoomRequestDto.getPageDto();
        // A null pageDto means no paging: the mapper result is returned whole. joinChatRoomExport
        // relies on this.
        if (pageDto != null) {
            Page<PlanChatRoomInfoDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> chatRoomMapper.selectPlanChatRoomInfo(params));
            // The total count and current page size are written back into the caller's pageDto for
            // the response.
            pageDto.setCount((int) page.getTotal());
            list = page.getResult();
            pageDto.setCurPageCount(list.size());
        } else {
            list = chatRoomMapper.selectPlanChatRoomInfo(params);
        }
        return list;
    }

    /**
     * 查询群成员
     *
     * @param chatRoomMemRequestDto
     * @return
     */
    @Override
    public List<ChatRoomMemInfoDto> queryJoinChatRoomMemList(ChatRoomMemRequestDto chatRoomMemRequestDto) {
        log.info("queryJoinChatRoomMemList params: {}", chatRoomMemRequestDto);
        Preconditions.checkArgument(chatRoomMemRequestDto.getId() != null);
        // Both the plan id and the chat room id are required; either missing throws
        // IllegalArgumentException.
        Preconditions.checkArgument(chatRoomMemRequestDto.getChatRoomId() != null);
        List<ChatRoomMemInfoDto> list;
        PageDto pageDto = chatRoomMemRequestDto.getPageDto();
        QueryChatRoomMemParams chatRoomMemParams = BeanUtil.convert(chatRoomMemRequestDto, QueryChatRoomMemParams.class);
        if (chatRoomMemRequestDto.getStatus() != null) {
            // The client scale is one above the stored one here, the reverse of the add-friend
            // queries: client 1 is queried as stored 0, client 2 as stored 1.
            chatRoomMemParams.setStatus(chatRoomMemRequestDto.getStatus() - 1);
        }
        if (pageDto != null) {
            Page<ChatRoomMemInfoDto> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> chatRoomMemberMapper.selectChatRoomMemberList(chatRoomMemParams));
            // Only the total count is written back here; curPageCount is left as the caller sent
            // it.
            pageDto.setCount((int) page.getTotal());
            list = page.getResult();
        } else {
            list = chatRoomMemberMapper.selectChatRoomMemberList(chatRoomMemParams);
        }
        //更新下状态描述
        for (ChatRoomMemInfoDto dto : list) {
            // A null stored status is treated like 0, a member still in the room. Quit time and
            // type are cleared so leftovers from an earlier exit do not show.
            if (dto.getStatus() == null || dto.getStatus() == 0) {
                dto.setStatus(ChatRoomMemStatusType.JOIN_CHAT_ROOM.getValue());
                dto.setStatusDesc(ChatRoomMemStatusType.JOIN_CHAT_ROOM.getDesc());
                //退群时间置空
                dto.setQuitChatRoomTime(null);
                dto.setQuitChatRoomType(null);
            } else {
                // Stored 1 is mapped to the quit value. Any other stored status keeps its raw
                // value and gets no status description.
                if (dto.getStatus() == 1) {
                    dto.setStatus(ChatRoomMemStatusType.QUIT_CHAT_ROOM.getValue());
                    dto.setStatusDesc(ChatRoomMemStatusType.QUIT_CHAT_ROOM.getDesc());
                    // An unknown quit type yields a null description instead of failing.
                    ExitChatRoomType exitChatRoomType = ExitChatRoomType.getType(dto.getQuitChatRoomType());
                    dto.setQuitChatRoomTypeDesc(exitChatRoomType == null ? null : exitChatRoomType.getDesc());
                }
            }

            // A non-blank remark replaces the member's nickname, as the contact remark does in the
            // add-friend list.
            if (StringUtils.isNotBlank(dto.getMemberRemark())) {
                dto.setNickname(dto.getMemberRemark());
            }
            if (dto.getJoinChatRoomType() != null) {
                // Codes not known to JoinChatRoomType are left without a description.
                if (JoinChatRoomType.getType(dto.getJoinChatRoomType()) != null) {
                    dto.setJoinChatRoomTypeDesc(JoinChatRoomType.getType(dto.getJoinChatRoomType()).getDesc());
                }
            }
        }
        return list;
    }

    /**
     * 导出营销计划入群数据
     *
     * @param joinChatRoomRequestDto
     * @return
     */
    @Override
    public List<PlanChatRoomInfoDto> joinChatRoomExport(JoinChatRoomRequestDto joinChatRoomRequestDto) {
        // Export is the list query itself; a request without pageDto returns every chat room row.
        return queryJoinChatRoomList(joinChatRoomRequestDto);
    }

    /**
     * 导出入群好友
     *
     * @param chatRoomMemRequestDto
     * @return
     */
    @Override
    public List<ChatRoomMemInfoDto> joinChatRoomMemExport(ChatRoomMemRequestDto chatRoomMemRequestDto) {
        // Statuses come back already mapped at 327 and 334, so the lookup below works on those
        // mapped values.
        List<ChatRoomMemInfoDto> chatRoomMemInfoDtos = queryJoinChatRoomMemList(chatRoomMemRequestDto);
        // Overwrites the description set during the query with the JoinChatRoomStatusType wording
        // for the same status.
        chatRoomMemInfoDtos.forEach(item -> item.setStatusDesc(JoinChatRoomStatusType.getType(item.getStatus()).getDesc()));
        return chatRoomMemInfoDtos;
    }

    /**
     * 导出退群好友
     *
     * @param chatRoomMemRequestDto
     * @return
     */
    @Override
    public List<QuitChatRoomExportDto> quitChatRoomMemExport(ChatRoomMemRequestDto chatRoomMemRequestDto) {
        // No filtering by quit status is done here; which members appear depends only on the
        // status in the request, shifted at 314.
        List<ChatRoomMemInfoDto> chatRoomMemInfoDtos = queryJoinChatRoomMemList(chatRoomMemRequestDto);
        List<QuitChatRoomExportDto> result = Lists.newArrayList();
        // Only the nickname, join time, quit time and quit type description are copied; members
        // still in the room come through with quit fields cleared at 330.
        chatRoomMemInfoDtos.forEach(item->{
            QuitChatRoomExportDto exportDto = new QuitChatRoomExportDto();
            exportDto.setNickname(item.getNickname());
            exportDto.setJoinChatRoomTime(item.getJoinChatRoomTime());
            exportDto.setQuitChatRoomTime(item.getQuitChatRoomTime());
            exportDto.setQuitChatRoomTypeDesc(item.getQuitChatRoomTypeDesc());
            result.add(exportDto);
        });
        return result;
    }

    /**
     * 不通过状态位后主动去通过好友
     *
     * @param addFriendLogId
     * @return
     */
    @Override
    public BaseResponse acceptAddFriend(Long addFriendLogId) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // A null id fails with IllegalArgumentException carrying the given message.
        Preconditions.checkArgument(addFriendLogId != null, "参数id不能为空");
        MarketWeworkContact weworkContact = marketWeworkContactMapper.selectByPrimaryKey(addFriendLogId);
        // Continues only when the stored record exists and its status equals the PASS_ADD_FRIEND
        // value; otherwise a BusinessException is thrown and no accept is sent.
        if (weworkContact == null || weworkContact.getStatus() != AddFriendStatusType.PASS_ADD_FRIEND.getValue()) {
            log.warn("acceptAddFriend addFriendLogId: {} db data is not exist", addFriendLogId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "活动添加好友的记录不存在或者已经是通过状态");
        }
        // The accept request is scoped by the logged-in user's biz and corp ids, targets the
        // record's contact from its wework account, and is marked as coming from the manager
        // platform.
        AcceptFriendReq acceptFriendReq = new AcceptFriendReq();
        acceptFriendReq.setBizId(currentUserInfo.getBizId());
        acceptFriendReq.setCorpId(currentUserInfo.getCorpId());
        acceptFriendReq.setTargetId(weworkContact.getContactId());
        acceptFriendReq.setWeworkId(weworkContact.getWeworkId());
        acceptFriendReq.setOpPlatform(OpPlatform.manager.getType());
        // The contact service response is returned as is; this method does not change the stored
        // record's status.
        BaseResponse baseResponse = contactService.acceptFriend(acceptFriendReq);
        return baseResponse;
    }
}
