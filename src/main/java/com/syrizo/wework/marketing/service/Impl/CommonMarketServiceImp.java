/*
 * Serves the marketing-plan entry points: plan and group listings for the management side, public
 * entry info for a plan, the choice of which member QR code a visitor gets, and robot account
 * listings with their status and operation rules. Plan, group, config, contact and account rows
 * come from mapper queries, while robot status and rule data come from OperateService and are
 * merged with accounts by weworkId. Management listings are limited to the caller's bizId and the
 * user ids from UserRoleCommonService, and they return an empty list when that set is empty. The
 * QR path checks the encoded group id, the plan state and a token. It then returns a cached pick,
 * or finds the member with the fewest friend adds in the plan and caches that member through
 * MarketPlanRedisUtil.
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
import com.syrizo.wework.dal.marketing.dto.CommonMarketRes;
import com.syrizo.wework.dal.marketing.dto.MarketPlanGroupWeworkDto;
import com.syrizo.wework.dal.marketing.dto.SelectChatRoomInfoDto;
import com.syrizo.wework.dal.marketing.dto.WeworkRes;
import com.syrizo.wework.dal.marketing.entity.MarketingPlan;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanConfig;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroup;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMemberMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketWeworkContactMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanConfigMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupWeworkIdMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dto.common.enums.AutoReplyType;
import com.syrizo.wework.dto.common.enums.MarketPlanConfigType;
import com.syrizo.wework.dto.common.enums.MarketPlanStatus;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpType;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.operate.request.WeworkRuleDataReq;
import com.syrizo.wework.link.service.request.WeworkOpRuleData;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.marketing.dto.BaseWeworkIdDto;
import com.syrizo.wework.marketing.dto.ConfigChatRoomDto;
import com.syrizo.wework.marketing.dto.CreateChatRoomConfigDto;
import com.syrizo.wework.marketing.dto.request.PlanGroupQrcodeReq;
import com.syrizo.wework.marketing.dto.request.RequestMarketPlanListDto;
import com.syrizo.wework.marketing.dto.response.CommonMarketGroupRes;
import com.syrizo.wework.marketing.dto.response.MarketPlanEntryInfoDto;
import com.syrizo.wework.marketing.dto.response.MarketPlanGroupWeworkQrcodeRes;
import com.syrizo.wework.marketing.dto.response.RobotAddWeworkInfoRes;
import com.syrizo.wework.marketing.dto.response.RobotCreateChatRoomInfoRes;
import com.syrizo.wework.marketing.service.CommonMarketService;
import com.syrizo.wework.marketing.utils.MarketPlanRedisUtil;
import com.syrizo.wework.marketing.utils.MarketingUtil;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.link.common.utils.JacksonUtils;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 营销入口
 **/
@Service
public class CommonMarketServiceImp implements CommonMarketService {

    private static final Logger log = LoggerFactory.getLogger(CommonMarketServiceImp.class);

    @Resource
    private MarketingPlanMapper marketingPlanMapper;
    @Resource
    private MarketingPlanGroupMapper planGroupMapper;
    @Resource
    private MarketingPlanGroupWeworkIdMapper planGroupWeworkIdMapper;
    @Resource
    private MarketWeworkContactMapper  marketWeworkContactMapper;
    @Resource
    private MarketChatRoomMemberMapper chatRoomMemberMapper;
    @Resource
    private WeworkAccountMapper weworkAccountMapper;
    @Resource
    private MarketingPlanConfigMapper planConfigMapper;
    @Resource
    private MarketChatRoomMapper marketChatRoomMapper;

    /**
     * marketPlanRedisUtil has two roles here: the token lock for QR requests and the cache of the
     * chosen member, keyed by plan, group and requested weworkId.
     */
    @Autowired
    private MarketPlanRedisUtil marketPlanRedisUtil;

    @Autowired
    private UserRoleCommonService userRoleCommonService;

    @Autowired
    private OperateService operateService;

    /**
     * Returns null, not an empty list, when the plan is missing, deleted or disabled. Otherwise it
     * returns one entry per undeleted group of the plan, filtered by the plan's own bizId. Each
     * entry carries the plan type and a set of robot accounts whose source depends on that type,
     * and each group needs its own extra lookup.
     */
    @Override
    public List<CommonMarketGroupRes> getPlanGroupList(Long id) {
        log.info("getPlanGroupList params id: {}", id);
        // Guava checkArgument throws IllegalArgumentException for a null id before any query runs.
        Preconditions.checkArgument(id != null);

        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(id);
        if(marketingPlan == null ||  marketingPlan.getIsDeleted() == 1 || marketingPlan.getIsEnabled() == 0){
            return null;
        }

        // This is a query by example: the non-null fields bizId, planId and isDeleted=0 become the
        // filter for select.
        MarketingPlanGroup planGroup = new MarketingPlanGroup();
        planGroup.setBizId(marketingPlan.getBizId());
        planGroup.setPlanId(id);
        planGroup.setIsDeleted(0);

        List<MarketingPlanGroup> list = planGroupMapper.select(planGroup);

        List<CommonMarketGroupRes> result = list.stream().map(item ->{
            CommonMarketGroupRes groupRes = new CommonMarketGroupRes();
            groupRes.setId(item.getId());
            groupRes.setName(item.getName());
            groupRes.setType(marketingPlan.getType());
            return groupRes;
        }).collect(Collectors.toList());

        // Employee QR plans take each group's members from the group-wework table. Every other
        // plan type is handled as a chat-room plan and reads its chat-room config and selected
        // chat rooms.
        if(marketingPlan.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()){
            for(CommonMarketGroupRes marketGroupRes : result){
                Set<WeworkRes> weworkResSet = getWeworkPlanGroup(marketGroupRes.getId());
                marketGroupRes.setRobotWeworks(weworkResSet);
            }
        }else
        {
            for(CommonMarketGroupRes marketGroupRes : result){
                Set<WeworkRes> weworkResSet = getChatRoomPlanGroup(marketingPlan.getId(), marketGroupRes.getId());
                marketGroupRes.setRobotWeworks(weworkResSet);
            }
        }
        return result;
    }

    /**
     * Wraps the mapper's member rows in a set. A null or empty result gives a new empty mutable
     * set rather than null.
     */
    private Set<WeworkRes> getWeworkPlanGroup(Long planGroupId){

        List<WeworkRes> list = planGroupWeworkIdMapper.selectGroupWeworkInfo(planGroupId);
        if (CollectionUtils.isNotEmpty(list)){
            return list.stream().collect(Collectors.toSet());
        }
        return Sets.newHashSet();
    }

    /**
     * Builds the account set for a chat-room group from two sources. The first is the owner named
     * in the group's create-chat-room config, added only when that config exists, parses and has
     * isUseCreateChatRoom set. The second is the account of each selected chat room returned for
     * the plan and group.
     */
    private Set<WeworkRes> getChatRoomPlanGroup(Long planId, Long groupId){

        Set<WeworkRes> result = Sets.newHashSet();
        String jsonConfig = queryPlanConfigJson(planId, groupId, MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue());
        JacksonUtils jacksonUtils = JacksonUtils.getInstance();
        ConfigChatRoomDto configChatRoomDto = null;
        // A blank or missing config skips parsing. A parse failure is only logged and leaves
        // configChatRoomDto null, so the owner step is skipped and the chat-room list is still
        // read.
        if (StringUtils.isNotBlank(jsonConfig)) {
            try {
                configChatRoomDto = jacksonUtils.readValue(jsonConfig, ConfigChatRoomDto.class);
            } catch (IOException e) {
                log.error("handCreateChatRoomJsonInfo readValue: {}", e);
            }
        }
        if(configChatRoomDto != null && configChatRoomDto.getIsUseCreateChatRoom()){
            CreateChatRoomConfigDto chatRoomConfigDto = configChatRoomDto.getCreateChatRoomConfig();
            if(chatRoomConfigDto != null){
                // An ownerId with no matching account is skipped, and only the chat-room list is read.
                WeworkAccount weworkAccount = weworkAccountMapper.selectByWeworkId(chatRoomConfigDto.getOwnerId());
                if(weworkAccount != null){
                    WeworkRes weworkRes = new WeworkRes();
                    weworkRes.setWeworkId(weworkAccount.getWeworkId());
                    weworkRes.setAvatar(weworkAccount.getAvatar());
                    weworkRes.setNickname(weworkAccount.getNickname());
                    result.add(weworkRes);
                }
            }
        }

        // This query runs whatever the config outcome was, so a group with no usable config still
        // lists its selected chat rooms.
        List<SelectChatRoomInfoDto> chatRoomList = marketChatRoomMapper.querySelectChatRoomInfo(planId, groupId);
        if(CollectionUtils.isNotEmpty(chatRoomList)){
            chatRoomList.forEach(item ->{
                WeworkRes weworkRes1 = new WeworkRes();
                weworkRes1.setWeworkId(item.getWeworkId());
                weworkRes1.setNickname(item.getNickname());
                weworkRes1.setAvatar(item.getAvatar());
                result.add(weworkRes1);
            });
        }
        return result;
    }

    /**
     * Looks up the undeleted config row that matches the plan, group and config type by example.
     * Returns its JSON text, or null when no row matches.
     */
    private String queryPlanConfigJson(Long planId, Long groupId, Integer configType) {
        MarketingPlanConfig planConfig = new MarketingPlanConfig();
        planConfig.setPlanId(planId);
        planConfig.setPlanGroupId(groupId);
        planConfig.setConfigType(configType);
        planConfig.setIsDeleted(0);
        planConfig = planConfigMapper.selectOne(planConfig);
        if (planConfig != null) {
            return planConfig.getConfigJson();
        }
        return null;
    }

    /**
     * With an id, the single plan is returned only if it exists, is undeleted and enabled, and
     * belongs to the caller's bizId; the managed-user set is checked for emptiness first but is
     * not used in that lookup. Without an id, plans are searched by name within the caller's bizId
     * and managed users.
     */
    @Override
    public List<CommonMarketRes> getPlanList(RequestMarketPlanListDto queryRequestDto, CurrentUserInfo currentUserInfo) throws IOException {
        log.info("getPlanList params: {}", queryRequestDto);
        Preconditions.checkArgument(currentUserInfo != null,"用户信息不能为空");

        PageDto pageDto = queryRequestDto.getPageDto();
        // An empty managed-user set means the caller manages nobody, so an empty list is returned
        // even when a specific id is requested.
        Set<Long> userSet = userRoleCommonService.getManageUserIds();

        if(CollectionUtils.isEmpty(userSet)){
            return Lists.newArrayList();
        }
        List<CommonMarketRes> result = Lists.newArrayList();
        if(queryRequestDto.getId() != null){
            MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(queryRequestDto.getId());
            if(marketingPlan == null ||  marketingPlan.getIsDeleted() == 1 || marketingPlan.getIsEnabled() == 0
                    || !Objects.equals(marketingPlan.getBizId(), currentUserInfo.getBizId())){
               return result;
            }
            CommonMarketRes commonMarketRes = new CommonMarketRes();
            commonMarketRes.setId(marketingPlan.getId());
            commonMarketRes.setCode(marketingPlan.getCode());
            commonMarketRes.setName(marketingPlan.getName());
            commonMarketRes.setType(marketingPlan.getType());
            result.add(commonMarketRes);
            return result;
        }

        // PageHelper pages the first query issued inside the lambda, so the lambda can discard its
        // return value; the returned Page holds the rows and the total. Both counts are written
        // back into the caller's pageDto. For example, pageNum 2, pageSize 10 and 23 matches give
        // count 23 and curPageCount 10.
        if(pageDto != null){
            Page<CommonMarketRes> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> {
                        marketingPlanMapper.queryPlanByName(queryRequestDto.getName(), currentUserInfo.getBizId(), userSet);
                    });
            pageDto.setCount((int) page.getTotal());
            result = page.getResult();
            pageDto.setCurPageCount(result.size());
        }else{
            // Without a pageDto, every match is returned in one list and no counts are recorded.
            result = marketingPlanMapper.queryPlanByName(queryRequestDto.getName(), currentUserInfo.getBizId(), userSet);
        }
        return result;
    }

    /**
     * True when at least one remark row exists for the weworkId. A blank id is rejected by
     * checkArgument.
     */
    @Override
    public Boolean existsRemark(String weworkId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId 参数必须");
        int num = planGroupWeworkIdMapper.countRemarkByWeworkId(weworkId);
        return num > 0;
    }

    /**
     * Same count check as existsRemark, but against auto-reply rows of the ADD_FRIEND reply type.
     */
    @Override
    public Boolean existsAddFriendReply(String weworkId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId 参数必须");
        int num = planGroupWeworkIdMapper.countReplyByWeworkId(weworkId, AutoReplyType.ADD_FRIEND.getValue());
        return num > 0;
    }

    /**
     * Builds the public entry view of a plan and checks its state in a fixed order. A missing,
     * deleted or draft plan reports IS_DELETED; after that, a disabled plan reports IS_NOT_ENABLE.
     * In both cases only the status is set, and only a NORMAL plan gets its details, counter and
     * groups.
     */
    @Override
    public MarketPlanEntryInfoDto queryMarketPlanById(Long planId) {
        log.info("queryMarketPlanById params planId: {}", planId);
        MarketPlanEntryInfoDto entryInfoDto = new MarketPlanEntryInfoDto();

        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(planId);
        if(marketingPlan == null || marketingPlan.getIsDeleted() == 1 || marketingPlan.getIsDraft() == 1){
            entryInfoDto.setStatus(MarketPlanStatus.IS_DELETED.getPlanStatus());
            return entryInfoDto;
        }

        if(marketingPlan != null && marketingPlan.getIsEnabled() == 0){
            entryInfoDto.setStatus(MarketPlanStatus.IS_NOT_ENABLE.getPlanStatus());
            return entryInfoDto;
        }

        entryInfoDto.setStatus(MarketPlanStatus.NORMAL.getPlanStatus());
        entryInfoDto.setId(planId);
        entryInfoDto.setType(marketingPlan.getType());
        entryInfoDto.setName(marketingPlan.getName());
        entryInfoDto.setTemplateType(marketingPlan.getTemplateType());
        entryInfoDto.setBackgroundImg(marketingPlan.getBackgroundImg());

        // The displayed counter is the plan's starting number plus real activity: friend adds for
        // employee QR plans and chat-room joins for the others. For example, initNumbers 100 and
        // 25 friend adds show 125.
        int initNumber = marketingPlan.getInitNumbers();
        if(marketingPlan.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()){
            //员工活码
            int addFriends = marketWeworkContactMapper.countPlanAddFriend(planId);
            entryInfoDto.setNumbers(initNumber + addFriends);
        }else{
            //群活码
            int joinChatRooms = chatRoomMemberMapper.countJoinChatRoomNum(planId);
            entryInfoDto.setNumbers(initNumber + joinChatRooms);
        }

        // Each group is exposed as a map holding its name and, under groupIdStr, its id encoded by
        // MarketingUtil; the raw id is not included. When the query returns null, the groups field
        // is left unset.
        List<MarketingPlanGroup> groups = planGroupMapper.queryGroupByPlanId(planId);
        if(groups != null){
            entryInfoDto.setGroups(new ArrayList<>());
            for(MarketingPlanGroup group : groups){
                Map groupMap = Maps.newHashMap();
                groupMap.put("name", group.getName());
                groupMap.put("groupIdStr", MarketingUtil.encodeId(group.getId()));
                entryInfoDto.getGroups().add(groupMap);
            }
        }

        return entryInfoDto;
    }

    /**
     * Lists robot accounts for the create-chat-room setup, filtered by the caller's bizId, the
     * managed-user set and the optional weworkId. Each account is combined with its status and its
     * OP_ADD_GROUP rule data. Both are fetched in one batch call each for the whole list.
     */
    @Override
    public List<RobotCreateChatRoomInfoRes> queryCreateChatRoomInfos(BaseWeworkIdDto params) {
        // The current user comes from LoginUtils, and a null user fails checkArgument with
        // IllegalArgumentException.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null,"用户信息不能为空");
        Set<Long> userSet = userRoleCommonService.getManageUserIds();
        if(CollectionUtils.isEmpty(userSet)){
            return Lists.newArrayList();
        }

        List<WeworkAccount> weworkAccountList;
        PageDto pageDto = params.getPageDto();
        if(pageDto != null) {
            Page<WeworkAccount> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> {
                        weworkAccountMapper.queryRobotList(currentUserInfo.getBizId(), params.getWeworkId(),userSet);
                    });
            weworkAccountList = page.getResult();
            pageDto.setCount((int) page.getTotal());
            pageDto.setCurPageCount(weworkAccountList.size());
        }else{
            weworkAccountList = weworkAccountMapper.queryRobotList(currentUserInfo.getBizId(), params.getWeworkId(),userSet);
        }

        if(CollectionUtils.isEmpty(weworkAccountList)){
            return Lists.newArrayList();
        }
        // Ids are taken from the list actually returned, so with paging only that page's accounts
        // are sent to OperateService.
        List<String> weworkIdList = weworkAccountList.stream().map(weworkAccount -> weworkAccount.getWeworkId()).collect(Collectors.toList());
        Map<String,WeworkStatusInfo> statusInfoMap = queryWeworkStatusInfo(weworkIdList, currentUserInfo.getBizId());

        Set<String> weworkIdSet = weworkIdList.stream().collect(Collectors.toSet());
        Map<String,WeworkOpRuleDataDto> opRuleDataDtoMap = queryOpRuleData(weworkIdSet, OpType.OP_ADD_GROUP, currentUserInfo.getBizId());

        List<RobotCreateChatRoomInfoRes> result = Lists.newArrayList();
        // Output keeps the account query order. An account missing from either map is passed to
        // buildDto with null for that part.
        for(WeworkAccount weworkAccount : weworkAccountList){
            String weworkId = weworkAccount.getWeworkId();
            WeworkOpRuleDataDto opRuleDataDto = opRuleDataDtoMap.get(weworkId);
            WeworkStatusInfo statusInfo = statusInfoMap.get(weworkId);
            RobotCreateChatRoomInfoRes chatRoomInfoRes = RobotCreateChatRoomInfoRes.buildDto(weworkAccount,statusInfo,opRuleDataDto);
            result.add(chatRoomInfoRes);
        }
        return result;
    }

    /**
     * Serves the QR code a visitor scans for a plan group. Every rejection throws the same
     * BusinessException message, and only the log line tells the causes apart.
     */
    @Override
    public MarketPlanGroupWeworkQrcodeRes queryMarketPlanGroupWeworkQrcode(PlanGroupQrcodeReq params) {
        log.info("queryMarketPlanGroupQrcode, params={}", params);

        // decodeWeworkId is applied to the request before anything else, and params.getWeworkId()
        // is read only at the end, after that call.
        MarketingUtil.decodeWeworkId(params);
        Long groupId =  MarketingUtil.decodeIdStr(params.getId());

        // A null or negative decoded id is rejected. Zero passes this check and fails at the group
        // lookup when no such row exists.
        if (groupId == null || groupId < 0){
            log.warn("invalid market plan group id={}, groupId={}", groupId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }

        MarketingPlanGroup planGroup = planGroupMapper.selectByPrimaryKey(groupId);
        if(planGroup == null ||  planGroup.getIsDeleted() == 1){
            log.warn("Unsupported planGroup:{}", groupId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(planGroup.getPlanId());
        // Chat-room QR plans are refused, because this path serves member QR codes only; drafts
        // and disabled plans are refused as well.
        if(marketingPlan== null ||marketingPlan.getIsDeleted() == 1
                || marketingPlan.getIsEnabled() == 0
                || marketingPlan.getIsDraft() == 1
                || marketingPlan.getType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue()){
            log.warn("Unsupported plan:{}", planGroup.getPlanId());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }

        // The token checks run last, so a request rejected for its group or plan never reaches
        // lockQrToken. A false result from either token call rejects the request.
        if(!MarketingUtil.validToken(params.getToken())) {
            log.warn("invalid token:{}", params.getToken());
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }

        if(!marketPlanRedisUtil.lockQrToken(params.getToken())){
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非法请求");
        }

        return getGroupWeworkQrcode(marketingPlan, planGroup, params.getWeworkId());
    }

    /**
     * Follows the same flow as queryCreateChatRoomInfos, but fetches rule data for
     * OP_ACCEPT_FRIEND and builds rows with RobotAddWeworkInfoRes.buildDto.
     */
    @Override
    public List<RobotAddWeworkInfoRes> queryAddWeworkInfos(BaseWeworkIdDto params) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null,"用户信息不能为空");
        Set<Long> userSet = userRoleCommonService.getManageUserIds();
        if(CollectionUtils.isEmpty(userSet)){
            return Lists.newArrayList();
        }

        List<WeworkAccount> weworkAccountList;
        PageDto pageDto = params.getPageDto();
        if(pageDto != null) {
            Page<WeworkAccount> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                    .doSelectPage(() -> {
                        weworkAccountMapper.queryRobotList(currentUserInfo.getBizId(), params.getWeworkId(),userSet);
                    });
            weworkAccountList = page.getResult();
            pageDto.setCount((int) page.getTotal());
            pageDto.setCurPageCount(weworkAccountList.size());
        }else{
            weworkAccountList = weworkAccountMapper.queryRobotList(currentUserInfo.getBizId(), params.getWeworkId(),userSet);
        }

        if(CollectionUtils.isEmpty(weworkAccountList)){
            return Lists.newArrayList();
        }

        List<String> weworkIdList = weworkAccountList.stream().map(weworkAccount -> weworkAccount.getWeworkId()).collect(Collectors.toList());
        Map<String,WeworkStatusInfo> statusInfoMap = queryWeworkStatusInfo(weworkIdList, currentUserInfo.getBizId());
        // The ids become a set because the rule-data request takes a set, so duplicate ids
        // collapse here.
        Set<String> weworkIdSet = weworkIdList.stream().collect(Collectors.toSet());
        Map<String,WeworkOpRuleDataDto> opRuleDataDtoMap = queryOpRuleData(weworkIdSet, OpType.OP_ACCEPT_FRIEND, currentUserInfo.getBizId());
        List<RobotAddWeworkInfoRes> result = Lists.newArrayList();
        for(WeworkAccount weworkAccount : weworkAccountList){
            String weworkId = weworkAccount.getWeworkId();
            WeworkOpRuleDataDto opRuleDataDto = opRuleDataDtoMap.get(weworkId);
            WeworkStatusInfo statusInfo = statusInfoMap.get(weworkId);
            RobotAddWeworkInfoRes weworkInfoRes = RobotAddWeworkInfoRes.buildDto(weworkAccount, statusInfo, opRuleDataDto);
            result.add(weworkInfoRes);
        }
        return result;
    }

    /**
     * Fetches status for all given accounts in one OperateService call and indexes it by weworkId.
     * When two entries share a weworkId, the later one wins, and an empty data list gives an empty
     * map.
     */
    public Map<String,WeworkStatusInfo> queryWeworkStatusInfo(List<String> weworkIdList, Long bizId)
    {
        BaseResponse<List<WeworkStatusInfo>> listBaseResponse = operateService.queryWeworksStatus(bizId, weworkIdList);
        List<WeworkStatusInfo> weworkStatusInfos = listBaseResponse.getData();
        Map<String,WeworkStatusInfo> statusInfoMap = Maps.newHashMap();
        if(CollectionUtils.isNotEmpty(weworkStatusInfos)){
            weworkStatusInfos.forEach(item ->{
                statusInfoMap.put(item.getWeworkId(), item);
            });
        }
        return statusInfoMap;
    }

    /**
     * Requests rule data for the given ids, operation type and bizId in one call. A null response,
     * null data or an empty map all fall back to a new empty map, so callers can call get without
     * null checks. Otherwise the response's own map is returned.
     */
    private Map<String,WeworkOpRuleDataDto> queryOpRuleData(Set<String> weworkIdSet, OpType opType, Long bizId){
        WeworkRuleDataReq weworkRuleDataReq = new WeworkRuleDataReq();
        weworkRuleDataReq.setWeworkIds(weworkIdSet);
        weworkRuleDataReq.setOpType(opType);
        weworkRuleDataReq.setBizId(bizId);
        BaseResponse<WeworkOpRuleData> weworkOpRuleDataBaseRes = operateService.queryWeworkOpRuleData(weworkRuleDataReq);
        Map<String,WeworkOpRuleDataDto> opRuleDataDtoMap = Maps.newHashMap();
        if(weworkOpRuleDataBaseRes != null){
            WeworkOpRuleData weworkOpRuleData = weworkOpRuleDataBaseRes.getData();
            if(weworkOpRuleData != null && MapUtils.isNotEmpty(weworkOpRuleData.getWeworkId2Dto())){
                opRuleDataDtoMap = weworkOpRuleData.getWeworkId2Dto();
            }
        }
        return opRuleDataDtoMap;
    }

    /**
     * Picks which member QR code a visitor gets. A cached result for the plan, group and requested
     * weworkId is returned as it is. Otherwise members are read for the requested weworkId, with
     * all members of the group as the fallback when that yields nothing, and checkArgument fails
     * when the group has no members at all.
     */
    private MarketPlanGroupWeworkQrcodeRes getGroupWeworkQrcode(MarketingPlan marketingPlan, MarketingPlanGroup group,
                                                                String weworkId) {
        MarketPlanGroupWeworkQrcodeRes groupQrcodeRes = marketPlanRedisUtil.getMarketWeworkInfo(marketingPlan.getId(), group.getId(), weworkId);
        if(groupQrcodeRes != null){
            return groupQrcodeRes;
        }
        groupQrcodeRes = new MarketPlanGroupWeworkQrcodeRes();
        //群成员活码
        List<MarketPlanGroupWeworkDto> list = planGroupWeworkIdMapper.queryGroupWeworkInfo(group.getId(), weworkId);

        if(CollectionUtils.isEmpty(list)){
            list = planGroupWeworkIdMapper.queryGroupWeworkInfo(group.getId(), null);
        }
        Preconditions.checkArgument(list != null && list.size() > 0, "找不到活动关联的成员，请检查活动配置");

        MarketPlanGroupWeworkDto selectMin = null;
        int min = Integer.MAX_VALUE;

        //选出本活动加好友数最少的成员
        for(MarketPlanGroupWeworkDto groupWeworkDto : list){
            int num = marketWeworkContactMapper.countWeworkAddFriend(marketingPlan.getId(), groupWeworkDto.getWeworkId());
            if(min > num){
                min = num;
                selectMin = groupWeworkDto;
            }
        }
        groupQrcodeRes.setQrCode(selectMin.getQrcode());
        // The chosen weworkId is returned encoded, while the cache key keeps the requested
        // weworkId. Repeated calls with the same plan, group and requested id therefore get this
        // pick from the cache instead of recounting.
        String weworkIdStr = MarketingUtil.encodeWeworkId(selectMin.getWeworkId());
        groupQrcodeRes.setWeworkId(weworkIdStr);
        marketPlanRedisUtil.setMarketWeworkInfo(marketingPlan.getId(), group.getId(), weworkId, groupQrcodeRes);
        return groupQrcodeRes;
    }
}
