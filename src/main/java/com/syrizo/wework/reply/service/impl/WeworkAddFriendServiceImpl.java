/*
 * Builds a paged list of new-friend settings (auto reply, auto accept, auto remark) for the
 * accounts the logged-in user manages, and checks that chosen accounts carry no existing setting
 * before one is added. list first calls queryAllShowWework, which loads every matching account id,
 * takes each account's latest change across the three setting tables, sorts newest-first with
 * never-changed accounts last, and cuts out the requested page. It also writes total and page
 * counts into the shared PageDto. list then batch-loads reply configs, plan info, accept flags,
 * remarks, profiles, online status and updater names for just that page and builds one response
 * per account. check routes by type to the matching uniqueness check.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.reply.dto.AddFriendCommonInfoDto;
import com.syrizo.wework.dal.reply.dto.QueryReplyConfigListParam;
import com.syrizo.wework.dal.reply.dto.WeworkReplyConfigDto;
import com.syrizo.wework.dal.reply.mapper.LogicAutoAcceptFriendMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAutoRemarkMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAutoReplyMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.reply.dto.AutoAcceptDto;
import com.syrizo.wework.reply.dto.AutoRemarkDto;
import com.syrizo.wework.reply.dto.AutoReplyDto;
import com.syrizo.wework.reply.dto.req.CheckAutoReplyDto;
import com.syrizo.wework.reply.dto.req.FriendReplyConfigListReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyConfigResp;
import com.syrizo.wework.reply.enums.CheckType;
import com.syrizo.wework.reply.service.JoinGroupReplyService;
import com.syrizo.wework.reply.service.ReplyMessageDtoService;
import com.syrizo.wework.reply.service.WeworkAddFriendAcceptService;
import com.syrizo.wework.reply.service.WeworkAddFriendRemarkService;
import com.syrizo.wework.reply.service.WeworkAddFriendService;
import com.syrizo.wework.wework.service.WeworkOperationService;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * 新好友自动回复
 **/
@Slf4j
@Service
public class WeworkAddFriendServiceImpl implements WeworkAddFriendService {

    @Autowired
    private LogicAutoReplyMapper logicAutoReplyMapper;

    @Autowired
    private LogicAutoAcceptFriendMapper logicAutoAcceptFriendMapper;

    @Autowired
    private LogicAutoRemarkMapper logicAutoRemarkMapper;

    @Autowired
    private WeworkAddFriendAcceptService weworkAddFriendAcceptService;

    @Autowired
    private WeworkAddFriendRemarkService weworkAddFriendRemarkService;

    @Autowired
    private ReplyMessageDtoService replyMessageDtoService;


    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    private UcUserService ucUserService;

    @Autowired
    private WeworkOperationService weworkOperationService;

    @Autowired
    private JoinGroupReplyService joinGroupReplyService;

    @Autowired
    private UserRoleCommonService userRoleCommonService;

    /**
     * Falls back to 1 when the property is absent; used as the auto-accept value for any account
     * the accept service returns no entry for.
     */
    @Value("${friend.auto.accept.enabled:1}")
    private int acceptEnabled;

    @Override
    public List<FriendReplyConfigResp> list(FriendReplyConfigListReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Every later query is scoped by this user's bizId and corpId, so a missing login must
        // stop the call here.
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("list addFriendReplyConfig:{}, operatorId:{}", req, currentUser.getId());
        // Restricts the account query to users this operator manages; the set is passed to the
        // mapper through queryReplyParam.
        Set<Long> manageUserIds = userRoleCommonService.getManageUserIds();
        PageDto pageDto = req.getPageDto();
        // Defaults to page 1 of 20 rows. queryAllShowWework later fills count and curPageCount on
        // this same PageDto instance.
        if (Objects.isNull(pageDto)) {
            pageDto = new PageDto();
            pageDto.setPageNum(1);
            pageDto.setPageSize(20);
            req.setPageDto(pageDto);
        }
        QueryReplyConfigListParam queryReplyParam = req.to();
        queryReplyParam.setBizId(currentUser.getBizId());
        queryReplyParam.setCorpId(currentUser.getCorpId());
        queryReplyParam.setUserIds(manageUserIds);

        // step 1: 查询所有配置列表
        List<AddFriendCommonInfoDto> dtos = queryAllShowWework(queryReplyParam, pageDto);
        // An empty page skips all batch lookups below, and the caller gets an empty list.
        if (CollectionUtils.isEmpty(dtos)) {
            return Lists.newArrayList();
        }

        // step 2: 查询配置列表的自动回复信息
        Set<String> weworkIds = dtos.stream().map(AddFriendCommonInfoDto::getWeworkId).collect(Collectors.toSet());
        List<WeworkReplyConfigDto> configList = logicAutoReplyMapper.queryAddFriendConfigList(weworkIds);
        // If two rows share a weworkId, the merge function keeps the later one, so duplicates
        // never throw here.
        final Map<String, WeworkReplyConfigDto> configMap = configList.stream()
                .collect(Collectors.toMap(
                        WeworkReplyConfigDto::getWeworkId, Function.identity(), (v1, v2) -> v2));
        // step 3: 查询营销计划信息
        List<WeworkReplyConfigDto> planInfoList = logicAutoReplyMapper.queryMarketPlanInfo(configMap.keySet());
        final Map<String, WeworkReplyConfigDto> planInfoMap = planInfoList.stream()
                .collect(Collectors.toMap(
                        WeworkReplyConfigDto::getWeworkId, Function.identity(), (v1, v2) -> v2));

        // step 4: 初始化返回结果
        List<FriendReplyConfigResp> resp = Lists.newArrayList();

        // step 5: 查询自动通过好友信息
        Map<String, Integer> acceptMap = weworkAddFriendAcceptService.
                queryIsEnabledByWeworkIds(currentUser.getBizId(), currentUser.getCorpId(), weworkIds);

        // step 6: 查询自动备注信息
        Map<String, AutoRemarkDto> remarkMap = weworkAddFriendRemarkService.
                queryRemarkByWeworkIds(currentUser.getBizId(), currentUser.getCorpId(), weworkIds);

        // step 7: 查询微信账号信息
        List<WeworkAccount> weworkAccounts = weworkAccountMapper.queryListByWeworkIds(weworkIds);
        // Unlike the maps above, this toMap has no merge function, so two accounts with the same
        // weworkId raise IllegalStateException.
        Map<String, WeworkAccount> accountMap = weworkAccounts.stream().
                collect(Collectors.toMap(WeworkAccount::getWeworkId, Function.identity()));

        // step 8: 查询微信是否在线
        Map<String, Boolean> onLineMap = weworkOperationService.onLineByWeworkIds(currentUser.getBizId(), weworkIds);

        // step 9：查询用户信息
        Set<Long> userIds = dtos.stream().map(AddFriendCommonInfoDto::getUpdaterId).collect(Collectors.toSet());
        // userIds holds the latest updater per account as chosen by queryAllShowWework. For
        // accounts never configured it holds null.
        List<UserRespDto> userList = ucUserService.getUsersByIds(userIds);
        Map<Long, UserRespDto> userMap = userList.stream().collect(Collectors.toMap(UserRespDto::getId, Function.identity()));

        dtos.forEach(dto -> {
            FriendReplyConfigResp configResp = new FriendReplyConfigResp();
            String weworkId = dto.getWeworkId();
            configResp.setWeworkId(weworkId);
            // getBooleanValue yields false for a missing key, so an account with no status entry
            // is shown as offline (0).
            configResp.setIsOnline(MapUtils.getBooleanValue(onLineMap, weworkId) ? 1 : 0);
            WeworkAccount weworkAccount = accountMap.get(weworkId);
            if (Objects.nonNull(weworkAccount)) {
                configResp.setNickname(weworkAccount.getNickname());
                configResp.setAvatar(weworkAccount.getAvatar());
                configResp.setAlias(weworkAccount.getAlias());
            }
            WeworkReplyConfigDto config = configMap.get(weworkId);
            // An AutoReplyDto is attached even when no config exists, so callers always get an
            // object. The response id stays unset in that case.
            AutoReplyDto autoReplyDto = new AutoReplyDto();
            configResp.setAutoReply(autoReplyDto);
            if (Objects.nonNull(config)) {
                configResp.setId(config.getId());
                autoReplyDto.setWeworkId(weworkId);
                autoReplyDto.setIsEnabled(config.getIsEnabled());
                String message = config.getMessage();
                List<AutoReplyMessageDto> replyMessageDtos = replyMessageDtoService.parseAutoReplyMessageDtoList(message, false);
                autoReplyDto.setMessageList(replyMessageDtos);
                WeworkReplyConfigDto planInfo = planInfoMap.get(weworkId);
                if (Objects.nonNull(planInfo)) {
                    autoReplyDto.setPlanId(planInfo.getPlanId());
                    autoReplyDto.setPlanName(planInfo.getPlanName());
                }
            }

            // auto_accept
            AutoAcceptDto acceptDto = new AutoAcceptDto(weworkId, acceptMap.getOrDefault(weworkId, acceptEnabled));
            configResp.setAutoAccept(acceptDto);
            // auto_remark
            AutoRemarkDto remarkDto = remarkMap.getOrDefault(weworkId, new AutoRemarkDto());
            configResp.setAutoRemark(remarkDto);

            Date updateTime = dto.getUpdateTime();
            Long updaterId = dto.getUpdaterId();
            // The updater is set only when at least one of the three setting tables has a row for
            // the account.
            if (Objects.nonNull(updaterId)) {
                SimpleUserInfoDto updater = new SimpleUserInfoDto();
                updater.setId(updaterId);
                UserRespDto user = userMap.get(updaterId);
                if (Objects.nonNull(user)) {
                    updater.setUsername(user.getName());
                    updater.setNickname(user.getNickname());
                }
                configResp.setUpdater(updater);
            }

            configResp.setUpdateTime(updateTime);

            resp.add(configResp);
        });


        return resp;
    }

    /**
     * Loads every matching account id, stamps each with the most recent update time and updater
     * across reply, remark and accept settings, and sorts them. It then returns only the slice for
     * pageNum and pageSize. Side effects: pageDto.count gets the full total and
     * pageDto.curPageCount gets the slice size.
     */
    private List<AddFriendCommonInfoDto> queryAllShowWework(QueryReplyConfigListParam param, PageDto pageDto) {
        StopWatch watch = new StopWatch("queryAllShowWework");
        // 查询微信id
        watch.start("queryWeworkIdsByParam");
        List<String> weworkIds = weworkAccountMapper.queryWeworkIdsByParam(param);
        watch.stop();

        List<AddFriendCommonInfoDto> list = Lists.newArrayList();

        int count = weworkIds.size();
        // The total is recorded before the empty check, so an empty result still reports count 0.
        pageDto.setCount(weworkIds.size());
        if (CollectionUtils.isEmpty(weworkIds)) {
            pageDto.setCurPageCount(0);
            return list;
        }

        int pageNum = pageDto.getPageNum();
        int pageSize = pageDto.getPageSize();
        // A page that starts past the end returns empty. Example: pageSize 20 and 40 ids; page 3
        // starts at offset 40, which is at least 40.
        if ((pageNum - 1) * pageSize >= count) {
            pageDto.setCurPageCount(0);
            return list;
        }

        Long bizId = param.getBizId();
        String corpId = param.getCorpId();

        // 查询被回复的微信
        watch.start("queryAddFriendReplyWework");
        // One batch query per setting table covers all ids at once; per-id lookups then use the
        // maps.
        List<AddFriendCommonInfoDto> replyDtos = logicAutoReplyMapper.queryAddFriendReplyWework(weworkIds, bizId, corpId);
        final Map<String, AddFriendCommonInfoDto> replyMap = replyDtos.stream()
                .collect(Collectors.toMap(AddFriendCommonInfoDto::getWeworkId, Function.identity(), (v, u) -> u));
        watch.stop();

        // 查询被备注的微信
        watch.start("queryAddFriendRemarkWework");
        List<AddFriendCommonInfoDto> remarkDtos = logicAutoRemarkMapper.queryAddFriendRemarkWework(weworkIds, bizId, corpId);
        final Map<String, AddFriendCommonInfoDto> remarkMap = remarkDtos.stream()
                .collect(Collectors.toMap(AddFriendCommonInfoDto::getWeworkId, Function.identity(), (v, u) -> u));
        watch.stop();

        // 查询被接受的微信
        watch.start("queryAddFriendAcceptWework");
        List<AddFriendCommonInfoDto> acceptDtos = logicAutoAcceptFriendMapper.queryAddFriendAcceptWework(weworkIds, bizId, corpId);
        final Map<String, AddFriendCommonInfoDto> acceptMap = acceptDtos.stream()
                .collect(Collectors.toMap(AddFriendCommonInfoDto::getWeworkId, Function.identity(), (v, u) -> u));
        watch.stop();

        // 构建最新的更新时间
        watch.start("buildUpdateInfo");
        // The reply row sets the starting time. A remark or accept row replaces it only when
        // strictly later, so on equal times the earlier source in this order keeps the updater.
        // Example: reply 10:00 by A, remark 11:00 by B, accept 10:30 by C gives 11:00 and B.
        for (String weworkId : weworkIds) {
            Date updateTime = null;
            Long updaterId = null;
            AddFriendCommonInfoDto replyDto = replyMap.get(weworkId);
            if (Objects.nonNull(replyDto)) {
                updateTime = replyDto.getUpdateTime();
                updaterId = replyDto.getUpdaterId();
            }

            AddFriendCommonInfoDto remarkDto = remarkMap.get(weworkId);
            if (Objects.nonNull(remarkDto)) {
                if (Objects.isNull(updateTime) || remarkDto.getUpdateTime().after(updateTime)) {
                    updateTime = remarkDto.getUpdateTime();
                    updaterId = remarkDto.getUpdaterId();
                }
            }

            AddFriendCommonInfoDto acceptDto = acceptMap.get(weworkId);
            if (Objects.nonNull(acceptDto)) {
                if (Objects.isNull(updateTime) || acceptDto.getUpdateTime().after(updateTime)) {
                    updateTime = acceptDto.getUpdateTime();
                    updaterId = acceptDto.getUpdaterId();
                }
            }
            // Accounts with no setting rows are still added, with null time and updater, so they
            // appear in the list.
            AddFriendCommonInfoDto dto = new AddFriendCommonInfoDto();
            dto.setWeworkId(weworkId);
            dto.setUpdateTime(updateTime);
            dto.setUpdaterId(updaterId);
            list.add(dto);
        }
        watch.stop();

        // 按更新时间排序
        watch.start("sortByUpdateTimeDesc");
        // Sorting happens on the full list before slicing, so page boundaries follow update-time
        // order across all accounts.
        list.sort(new DateComparator());
        watch.stop();

        // Logs the per-step timings collected by the StopWatch.
        log.info(watch.prettyPrint());

        // 分页截取
        int start = (pageNum - 1) * pageSize;
        int end = Math.min(pageNum * pageSize, count);

        List<AddFriendCommonInfoDto> result = list.subList(start, end);
        pageDto.setCurPageCount(result.size());

        return result;
    }

    @Override
    public void check(CheckAutoReplyDto req) {
        Preconditions.checkArgument(Objects.nonNull(req), "参数为空");
        // Only a null type is rejected here. A type that maps to no handled CheckType reaches the
        // default branch and passes without any check.
        Preconditions.checkArgument(Objects.nonNull(req.getType()), "类型为空");
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        CheckType checkType = CheckType.getByCode(req.getType());
        // Group checks use the request's chat room ids. Friend reply and remark checks use its
        // weworkIds, scoped to the current user's bizId and corpId.
        switch (checkType) {
            case JOIN_GROUP_REPLY:
                joinGroupReplyService.check(req.getChatRoomIds());
                break;
            case ADD_FRIEND_REPLY:
                this.checkReply(currentUser.getBizId(), currentUser.getCorpId(), req.getWeworkIds());
                break;
            case ADD_FRIEND_REMARK:
                this.checkRemark(currentUser.getBizId(), currentUser.getCorpId(), req.getWeworkIds());
                break;
            default:
                break;
        }


    }

    /**
     * Fails when no account is chosen. The parameter is then reused to hold the chosen ids that
     * already have a friend reply config; any such id makes the check throw
     * IllegalArgumentException.
     */
    private void checkReply(Long bizId, String corpId, Collection<String> weworkIds) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "没有选择微信");
        weworkIds = logicAutoReplyMapper.selectConfigReplyByWeworkIds(bizId, corpId, weworkIds);
        // The template has no %s placeholder, so Guava appends the clashing ids in square brackets
        // after the message.
        Preconditions.checkArgument(CollectionUtils.isEmpty(weworkIds),
                        "微信已配置好友欢迎语: ", weworkIds);

    }

    /**
     * Mirrors checkReply for auto remark. Duplicates are found by
     * logicAutoReplyMapper.selectConfigRemarkByWeworkIds, and any hit throws
     * IllegalArgumentException with the ids appended.
     */
    private void checkRemark(Long bizId, String corpId, Collection<String> weworkIds) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "没有选择微信");
        weworkIds = logicAutoReplyMapper.selectConfigRemarkByWeworkIds(bizId, corpId, weworkIds);
        Preconditions.checkArgument(CollectionUtils.isEmpty(weworkIds),
                "微信已配置自动备注: ", weworkIds);
    }

    /**
     * Orders by update time descending, with null times placed after all dated entries. Example:
     * 11:00, null and 09:00 sort as 11:00, 09:00, null.
     */
    static class DateComparator implements Comparator<AddFriendCommonInfoDto> {

        @Override
        public int compare(AddFriendCommonInfoDto o1, AddFriendCommonInfoDto o2) {
            if (Objects.isNull(o1.getUpdateTime()) && Objects.isNull(o2.getUpdateTime())) {
                return 0;
            }
            if (Objects.nonNull(o1.getUpdateTime()) && Objects.isNull(o2.getUpdateTime())) {
                return -1;
            }
            if (Objects.isNull(o1.getUpdateTime()) && Objects.nonNull(o2.getUpdateTime())) {
                return 1;
            }
            // Reversing the operands (o2 against o1) gives newest-first order.
            return o2.getUpdateTime().compareTo(o1.getUpdateTime());
        }
    }
}
