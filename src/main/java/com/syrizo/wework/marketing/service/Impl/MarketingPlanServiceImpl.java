/*
 * Stores and serves marketing plans, each split into groups that carry labels, wework account
 * lists, JSON config rows, hand-picked chat rooms, auto-reply messages and scheduled group-send
 * tasks. Writes enter through draft, add and mod. add and mod validate the request, reject
 * accounts or chat rooms already claimed elsewhere, write the plan row, walk each group through
 * handleMarketGroups, and only then sync send tasks in handleMassSendMsg, which needs the group
 * ids assigned in the earlier step. Child rows are reconciled by comparing stored rows with the
 * request and soft-deleting what is left over. Reads (list, detail) rebuild the same structure
 * from the mappers and add online status, contact cards and send progress. Enabling a plan first
 * runs handleOpenPlanCheck, which can return a message instead of enabling.
 */
package com.syrizo.wework.marketing.service.Impl;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dal.marketing.dto.LabelRes;
import com.syrizo.wework.dal.marketing.dto.MarketingPlanListItem;
import com.syrizo.wework.dal.marketing.dto.PlanGroupChatRoomDto;
import com.syrizo.wework.dal.marketing.dto.QueryPlanParams;
import com.syrizo.wework.dal.marketing.dto.SelectChatRoomInfoDto;
import com.syrizo.wework.dal.marketing.dto.WeworkRes;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.entity.MarketingPlan;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanConfig;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanDraft;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroup;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroupLabel;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroupWeworkId;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanConfigMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanDraftMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupLabelMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupWeworkIdMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanMapper;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyConfig;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyLabel;
import com.syrizo.wework.dal.reply.entity.LogicAutoReply;
import com.syrizo.wework.dal.reply.entity.LogicJoinGroupReplyConfig;
import com.syrizo.wework.dal.reply.mapper.LogicAddFriendReplyConfigMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAddFriendReplyLabelMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAutoReplyMapper;
import com.syrizo.wework.dal.reply.mapper.LogicJoinGroupReplyConfigMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.dto.reply.BcardDto;
import com.syrizo.wework.dto.common.enums.AutoReplyType;
import com.syrizo.wework.dto.common.enums.IsDraft;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketChatRoomType;
import com.syrizo.wework.dto.common.enums.MarketPlanConfigType;
import com.syrizo.wework.dto.common.enums.MarketRemarkConfigType;
import com.syrizo.wework.dto.common.enums.MarketReplyConfigType;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.marketing.dto.AddFriendConfigDto;
import com.syrizo.wework.marketing.dto.ConfigChatRoomDto;
import com.syrizo.wework.marketing.dto.CreateChatRoomConfigDto;
import com.syrizo.wework.marketing.dto.JoinChatRoomWelcomeDto;
import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.MarketingGroupDto;
import com.syrizo.wework.marketing.dto.MassSendCondition;
import com.syrizo.wework.marketing.dto.MassSendMsgConfigDto;
import com.syrizo.wework.marketing.dto.SelectChatRoomGroupDto;
import com.syrizo.wework.marketing.dto.request.QueryRequestDto;
import com.syrizo.wework.marketing.dto.response.AddFriendConfigRes;
import com.syrizo.wework.marketing.dto.response.ChatRoomRes;
import com.syrizo.wework.marketing.dto.response.JoinChatRoomReplyRes;
import com.syrizo.wework.marketing.dto.response.MarketPlanGroupRes;
import com.syrizo.wework.marketing.dto.response.MarketPlanRes;
import com.syrizo.wework.marketing.dto.response.MarketingListItemRes;
import com.syrizo.wework.marketing.dto.response.MassSendMsgRes;
import com.syrizo.wework.marketing.dto.response.PlanGroupDto;
import com.syrizo.wework.marketing.service.MarketingPlanService;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.marketing.utils.MarketingUtil;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.msg.common.service.UserCommonService;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.SHA1Utils;
import com.syrizo.wework.reply.service.impl.ReplyMessageDtoServiceImpl;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.dto.request.groupsend.IdReq;
import com.syrizo.wework.wework.dto.response.groupsend.MsgGroupSendTaskProcessRespDto;
import com.syrizo.wework.wework.groupsend.impl.GroupSendServiceImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Write methods run in one transaction that is rolled back on any exception, so a
 * BusinessException or a failed Preconditions check partway through a group loop undoes the rows
 * already written in that call. draft, add, mod and list take the caller's CurrentUserInfo as an
 * argument. del, controlMarketing and handleOpenPlanCheck read it from
 * LoginUtils.getCurrentUser(), so those three need a logged-in request context.
 */
@Service
public class MarketingPlanServiceImpl implements MarketingPlanService {
    private final static Logger log = LoggerFactory.getLogger(MarketingPlanServiceImpl.class);
    @Resource
    private MarketingPlanMapper marketingPlanMapper;

    @Resource
    private MarketingPlanDraftMapper marketingPlanDraftMapper;

    @Resource
    private MarketingPlanGroupMapper marketingPlanGroupMapper;

    @Resource
    private MarketingPlanGroupLabelMapper groupLabelMapper;

    @Resource
    private MarketingPlanGroupWeworkIdMapper groupWeworkIdMapper;

    @Resource
    private MarketingPlanConfigMapper planConfigMapper;

    @Resource
    private LogicAutoReplyMapper autoReplyMapper;

    @Resource
    private LogicAddFriendReplyConfigMapper friendReplyConfigMapper;

    @Resource
    private LogicAddFriendReplyLabelMapper friendReplyLabelMapper;

    @Resource
    private LogicJoinGroupReplyConfigMapper joinGroupReplyConfigMapper;

    /**
     * Supplies the relation status that setSelectChatRoomInfo writes into the isDeleted flag of
     * each selected chat room that is still live in the plan.
     */
    @Resource
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;

    /**
     * Owns the group-send task lifecycle. This class only builds AddOrModReq and IdReq objects and
     * hands them over for creation, update, status validation and deletion.
     */
    @Autowired
    private GroupSendServiceImpl groupSendService;

    @Resource
    private MessageGroupSendTaskMapper groupSendTaskMapper;

    @Resource
    private MessageGroupSendSubtaskMapper sendSubtaskMapper;

    @Resource
    private MarketChatRoomMapper marketChatRoomMapper;

    @Resource
    private WeworkChatRoomMapper weworkChatRoomMapper;

    @Resource
    private WeworkAccountMapper weworkAccountMapper;

    @Resource
    private MessageGroupSendDetailMapper groupSendDetailMapper;

    @Resource
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private UserCommonService userCommonService;

    /**
     * Gives the set of user ids the caller manages. list uses it as a filter and returns an empty
     * list when the set is empty.
     */
    @Autowired
    private UserRoleCommonService userRoleCommonService;

    /**
     * Format string with three %s-style slots. getActivityLink fills them, in order, with the
     * encoded plan id, the plan type and the plan code.
     */
    @Value("${marketingPlan.url.format}")
    private String marketingPlanUrlFormat;

    /**
     * Asked once per listed plan for the warning text shown in list.
     */
    @Autowired
    private MarketingWarnService marketingWarnService;

    /**
     * Remote service that setGroupMemberInfo asks, in one batched call, for the online state of a
     * group's wework ids.
     */
    @Autowired
    private OperateService operateService;

    /**
     * Fills in contact details for card messages parsed from stored reply JSON and send-task
     * content.
     */
    @Autowired
    private ReplyMessageDtoServiceImpl replyMessageDtoService;

    /**
     * 保存活码草稿
     * @param draft
     * @param currentUserInfo
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long draft(String draft, CurrentUserInfo currentUserInfo) {
        // The whole request JSON is kept as the draft body, so detail can later hand it back
        // exactly as sent. Before storing, isDraft is forced to the draft value and, for a new
        // plan, the generated id is written into the JSON. Only type and name are copied into the
        // plan row itself.
        Preconditions.checkArgument(currentUserInfo != null , "用户信息不能为空");
        log.info("draft params: {}", draft);
        JSONObject jsonObject = JSONObject.parseObject(draft);
        jsonObject.put("isDraft", IsDraft.IS_DRAFT.getValue());
        Integer type = jsonObject.getInteger("type");
        // type must map to a known MarketingPlanType. The check runs before anything is written,
        // so a bad type leaves no plan row.
        Preconditions.checkArgument(type != null && MarketingPlanType.getType(type) != null, "参数type不对");
        Long id = jsonObject.getLong("id");
        if (id == null) {
            MarketingPlan marketingPlan = new MarketingPlan();
            marketingPlan.setIsDraft(IsDraft.IS_DRAFT.getValue());
            marketingPlan.setBizId(currentUserInfo.getBizId());
            marketingPlan.setCorpId(currentUserInfo.getCorpId());
            // The code prefix depends only on the type: GRHM for WEWORK_DYNAMIC_QRCODE and QHM for
            // any other valid type. MarketingUtil builds the rest of the code.
            marketingPlan.setCode(MarketingUtil.getMarketingPlanCode(type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue() ? "GRHM" : "QHM"));
            marketingPlan.setName(jsonObject.getString("name"));
            marketingPlan.setType(type);
            marketingPlan.setCreateBy(currentUserInfo.getId());
            marketingPlan.setUpdateBy(currentUserInfo.getId());
            marketingPlan.setCreateTime(new Date());
            marketingPlan.setUpdateTime(new Date());
            marketingPlanMapper.insertSelective(marketingPlan);
            // This relies on insertSelective writing the generated key back into marketingPlan.
            // The id is put into the JSON before it is serialised, so the stored draft, the draft
            // row's planId and the returned value all carry the same id.
            jsonObject.put("id", marketingPlan.getId());

            MarketingPlanDraft marketingPlanDraft = new MarketingPlanDraft();
            marketingPlanDraft.setBizId(currentUserInfo.getBizId());
            marketingPlanDraft.setCorpId(currentUserInfo.getCorpId());
            marketingPlanDraft.setParamsJson(jsonObject.toJSONString());
            marketingPlanDraft.setPlanId(marketingPlan.getId());
            marketingPlanDraft.setCreateBy(currentUserInfo.getId());
            marketingPlanDraft.setUpdateBy(currentUserInfo.getId());
            marketingPlanDraft.setCreateTime(new Date());
            marketingPlanDraft.setUpdateTime(new Date());
            marketingPlanDraftMapper.insertSelective(marketingPlanDraft);
            id = marketingPlan.getId();
        } else {
            // With an id, only a plan that exists and is still a draft gets its name and draft
            // JSON replaced. A published or missing plan is left untouched, and the given id is
            // returned either way, so the return value does not show whether anything was saved.
            MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(id);
            if (marketingPlan != null && marketingPlan.getIsDraft() == IsDraft.IS_DRAFT.getValue()) {
                marketingPlan.setName(jsonObject.getString("name"));
                marketingPlan.setUpdateBy(currentUserInfo.getId());
                marketingPlan.setUpdateTime(new Date());
                marketingPlanMapper.updateByPrimaryKey(marketingPlan);
                marketingPlanDraftMapper.updateByPlanId(id, jsonObject.toJSONString(), currentUserInfo.getId());
            }
        }

        return id;
    }

    /**
     * 新增活码
     * @param marketingDto
     * @param currentUserInfo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(MarketingDto marketingDto, CurrentUserInfo currentUserInfo) {
        // checkParams and the cross-plan usage check run before any insert, so a rejected request
        // writes nothing. The plan row is created enabled and not deleted. Fields that apply to
        // one type only (remarkType, or the group number limit and percent) are set only in that
        // type's branch.
        log.info("market plan add params: {}", marketingDto);
        Preconditions.checkArgument(currentUserInfo != null , "用户信息不能为空");
        //校验入参
        marketingDto.checkParams();
        //校验入参记录是否有被使用
        checkPlanParamsByUse(marketingDto, currentUserInfo);

        MarketingPlan marketingPlan = new MarketingPlan();
        marketingPlan.setBizId(currentUserInfo.getBizId());
        marketingPlan.setCorpId(currentUserInfo.getCorpId());
        marketingPlan.setType(marketingDto.getType());
        marketingPlan.setName(marketingDto.getName());
        marketingPlan.setCreateBy(currentUserInfo.getId());
        marketingPlan.setUpdateBy(currentUserInfo.getId());
        marketingPlan.setCreateTime(new Date());
        marketingPlan.setUpdateTime(new Date());
        marketingPlan.setIsDeleted(0);
        marketingPlan.setIsEnabled(1);
        marketingPlan.setBackgroundImg(marketingDto.getBackgroundImg());
        marketingPlan.setTemplateType(marketingDto.getTemplateType());
        marketingPlan.setInitNumbers(marketingDto.getInitNumbers());
        marketingPlan.setWelcomeType(marketingDto.getReplyType());
        if (marketingPlan.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            marketingPlan.setCode(MarketingUtil.getMarketingPlanCode("GRHM"));
            marketingPlan.setRemarkType(marketingDto.getRemarkType());
            marketingPlanMapper.insertSelective(marketingPlan);
            // The new id must be on the DTO before handleMarketGroups, which stamps it on every
            // group, label, account, config, chat-room and reply row. handleMassSendMsg later uses
            // the same id as the send tasks' foreign key.
            marketingDto.setId(marketingPlan.getId());
            handleMarketGroups(marketingDto, currentUserInfo);

        } else {
            marketingPlan.setCode(MarketingUtil.getMarketingPlanCode("QHM"));
            marketingPlan.setGroupNumberLimit(marketingDto.getGroupNumberLimit());
            marketingPlan.setGroupNumberPercent(marketingDto.getGroupNumberPercent());
            marketingPlanMapper.insertSelective(marketingPlan);
            marketingDto.setId(marketingPlan.getId());
            handleMarketGroups(marketingDto, currentUserInfo);
        }
        // Runs after the groups are saved, so newly inserted groups already carry ids when
        // selected group names are turned into ids.
        handleMassSendMsg(marketingDto, marketingDto.getSendMessageConfigs());
    }

    /**
     * 更新活码
     * @param marketingDto
     * @param currentUserInfo
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(MarketingDto marketingDto, CurrentUserInfo currentUserInfo) {
        // Unlike draft, mod always clears the draft flag, so saving a draft plan through mod
        // publishes it. The plan's stored type picks which fields are copied below. The group
        // handling that follows uses the type carried by the DTO.
        log.info("mod params: {}", marketingDto);
        Preconditions.checkArgument(currentUserInfo != null , "用户信息不能为空");
        Preconditions.checkArgument(marketingDto.getId() != null, "活动id不能为空");
        //校验入参
        marketingDto.checkParams();
        //校验入参记录是否有被使用
        checkPlanParamsByUse(marketingDto, currentUserInfo);
        //获取更新实体
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(marketingDto.getId());
        // The loaded row is changed in place and written back whole.
        marketingPlan.setName(marketingDto.getName());
        marketingPlan.setUpdateBy(currentUserInfo.getId());
        marketingPlan.setUpdateTime(new Date());
        // isDeleted is reset to 0, so saving a soft-deleted plan through mod makes its row active
        // again.
        marketingPlan.setIsDeleted(0);
        marketingPlan.setIsDraft(IsDraft.IS_NOT_DRAFT.getValue());
        // Stored type 1 copies background, initial numbers, remark type and welcome type. Any
        // other type copies template type, background, initial numbers, group number limit and
        // percent, and welcome type.
        if (marketingPlan.getType() == 1) {
            marketingPlan.setBackgroundImg(marketingDto.getBackgroundImg());
            marketingPlan.setInitNumbers(marketingDto.getInitNumbers());
            marketingPlan.setRemarkType(marketingDto.getRemarkType());
            marketingPlan.setWelcomeType(marketingDto.getReplyType());
            // updateByPrimaryKey writes the whole loaded row, so columns not set above keep the
            // values just read from the database.
            marketingPlanMapper.updateByPrimaryKey(marketingPlan);
            handleMarketGroups(marketingDto, currentUserInfo);
        } else {
            marketingPlan.setTemplateType(marketingDto.getTemplateType());
            marketingPlan.setBackgroundImg(marketingDto.getBackgroundImg());
            marketingPlan.setInitNumbers(marketingDto.getInitNumbers());
            marketingPlan.setGroupNumberLimit(marketingDto.getGroupNumberLimit());
            marketingPlan.setGroupNumberPercent(marketingDto.getGroupNumberPercent());
            marketingPlan.setWelcomeType(marketingDto.getReplyType());
            marketingPlanMapper.updateByPrimaryKey(marketingPlan);
            handleMarketGroups(marketingDto, currentUserInfo);
        }
        handleMassSendMsg(marketingDto, marketingDto.getSendMessageConfigs());
    }

    /**
     * 删除活码,逻辑删除
     * @param id
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(Long id) {
        // Removal is done through soft-delete mapper calls stamped with the caller's id. An id
        // with no row only logs a warning and returns.
        log.info("del params id: {}", id);
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "用户信息不能为空");
        Preconditions.checkArgument(id != null, "活动id不能为空");
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(id);
        if (marketingPlan == null) {
            log.warn("del marketingPlan is null");
            return;
        }
        // A draft has only the plan row and its draft JSON, so only those two are cleared. A draft
        // does not need to be disabled first.
        if (marketingPlan.getIsDraft() == 1) {
            marketingPlanMapper.deleteMarketingPlan(id, currentUserInfo.getId());
            marketingPlanDraftMapper.deleteMarketingPlanDraft(id, currentUserInfo.getId());
        } else {
            // A published plan must be disabled (isEnabled 0) first. Otherwise checkArgument
            // throws IllegalArgumentException and nothing is deleted.
            Preconditions.checkArgument(marketingPlan.getIsEnabled() == 0, "删除的活动必须是禁用的");

            marketingPlanMapper.deleteMarketingPlan(id, currentUserInfo.getId());
            // Passing a null group id makes each of these calls cover every group of the plan.
            // handleMarketGroups uses the same calls with a group id to remove a single group.
            marketingPlanGroupMapper.deleteMarketingPlanGroup(id, null, currentUserInfo.getId());
            groupLabelMapper.deleteGroupLabel(id, null, currentUserInfo.getId());
            groupWeworkIdMapper.deleteGroupWeworkId(id, null, currentUserInfo.getId());
            planConfigMapper.deleteGroupConfig(id, null, currentUserInfo.getId());
            marketChatRoomMapper.deleteGroupChatRoom(id, null, currentUserInfo.getId());
            autoReplyMapper.deleteByPlan(id, null, null, currentUserInfo.getId());
            friendReplyLabelMapper.deleteByPlan(id, null, currentUserInfo.getId());
            friendReplyConfigMapper.deleteByPlan(id, null, currentUserInfo.getId());
            joinGroupReplyConfigMapper.deleteByPlan(id, null, currentUserInfo.getId());
            //删除活动的发消息任务
            List<MessageGroupSendTask> taskList = getMessageTaskList(id, marketingPlan.getType());
            // Send tasks are matched by the plan's type and id, and each one is removed through
            // the group-send service in turn.
            if (taskList != null) {
                for (MessageGroupSendTask sendTask : taskList) {
                    IdReq idReq = new IdReq();
                    idReq.setId(sendTask.getId());
                    groupSendService.deleteTask(idReq);
                }
            }
        }
    }

    /**
     * 启用或禁用活动活码
     * @param id 活动码id
     * @param isEnabled 是否启用，1：活码启用， 0：活码停用
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String controlMarketing(Long id, Integer isEnabled, Boolean isConfirm) {
        // Returns null once the new state is written. A non-blank string means handleOpenPlanCheck
        // stopped the enable and nothing was changed. Calling again with isConfirm true lets that
        // check release conflicting accounts and chat rooms instead of returning their list.
        log.info("controlMarketing params id: {}, isEnabled: {}", id, isEnabled);
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUserInfo != null, "用户信息不能为空");
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(id);
        Preconditions.checkArgument(marketingPlan != null, "找不到该活动记录");
        Preconditions.checkArgument(isEnabled != null, "启用禁用参数控制参数不能为空");
        // A null isConfirm counts as false, so conflicts are reported rather than resolved.
        isConfirm = isConfirm == null ? false : isConfirm;
        //对于活动码的开启校验，校验活动码的必要参数是否设置
        if (isEnabled == 1) {
            // Only enabling is checked. Disabling goes straight to the update below.
            String errorMsg = handleOpenPlanCheck(id, isConfirm);
            if (StringUtils.isNotBlank(errorMsg)) {
                return errorMsg;
            }
        }

        log.info("controlMarketing update marketingPlan");
        // The plan flag and the plan's auto replies receive the same isEnabled value, both in this
        // transaction.
        marketingPlanMapper.controlMarketingPlan(id, isEnabled, currentUserInfo.getId());
        autoReplyMapper.openOrCloseReply(id, isEnabled);
        return null;
    }

    /**
     * 活码活动列表查询
     * @param queryRequestDto
     * @param currentUserInfo
     * @return
     */
    @Override
    public List<MarketingListItemRes> list(QueryRequestDto queryRequestDto, CurrentUserInfo currentUserInfo) {

        // Pages through plans limited to the caller's bizId and the managed user set. Each row is
        // then converted and given editor names, a QR link, warnings and, where relevant, the
        // groups without a usable chat room.
        log.info("list params: {}", queryRequestDto);
        Preconditions.checkArgument(currentUserInfo != null , "用户信息不能为空");
        queryRequestDto.checkParams();
        Set<Long> userSet = userRoleCommonService.getManageUserIds();
        // An empty managed-user set returns an empty list before any query, so pageDto keeps the
        // counts it arrived with.
        if (CollectionUtils.isEmpty(userSet)) {
            return Lists.newArrayList();
        }
        QueryPlanParams planParams = queryRequestDto.buildQueryPlanParams();
        planParams.setBizId(currentUserInfo.getBizId());
        planParams.setUserSet(userSet);
        PageDto pageDto = queryRequestDto.getPageDto();
        // PageHelper applies paging only to the query run inside doSelectPage. The total and the
        // size of the current page are written back into pageDto for the caller.
        Page<MarketingPlanListItem> page = PageHelper.startPage(pageDto.getPageNum(), pageDto.getPageSize())
                .doSelectPage(() -> marketingPlanMapper.selectPlanList(planParams));
        pageDto.setCount((int) page.getTotal());
        List<MarketingPlanListItem> list = page.getResult();
        pageDto.setCurPageCount(list.size());
        List<MarketingListItemRes> marketingList = new ArrayList<>();
        // Editor ids are gathered first so all names come from one queryUserByIds call rather than
        // one call per row. Repeated editors collapse in the set.
        Set<Long> userIds = Sets.newHashSet();
        list.stream().forEach(plan -> {userIds.add(plan.getUpdateBy());});
        List<UserRespDto> users = userCommonService.queryUserByIds(userIds);
        Map<Long, UserRespDto> userRespDtoMap = new HashMap<>();
        users.forEach(item -> {userRespDtoMap.put(item.getId(), item);});
        for (MarketingPlanListItem marketingPlanListItem : list) {
            MarketingListItemRes listItemDto = BeanUtil.convert(marketingPlanListItem, MarketingListItemRes.class);
            // Only published rows (isDraft 0) get a QR link, built from the configured format with
            // the row's id, type and code.
            if (marketingPlanListItem.getIsDraft() == 0) {
                listItemDto.setQrcode(getActivityLink(marketingPlanUrlFormat, marketingPlanListItem.getId(),
                        marketingPlanListItem.getType(), marketingPlanListItem.getCode()));
            }
            Long updateById = marketingPlanListItem.getUpdateBy();
            UserRespDto user = userRespDtoMap.get(updateById);
            // When the user service returns no matching user, the editor fields are left as
            // BeanUtil converted them.
            if (user != null) {
                listItemDto.setUpdateBy(user.getName());
                listItemDto.setUpdateName(user.getNickname());

            }


            // The warning is fetched per row, so each plan on the page costs one call to
            // marketingWarnService.
            listItemDto.setWarn(marketingWarnService.getWarnMessage(marketingPlanListItem.getId()));
            //查询活动已启用但没有可用群的分组
            if (marketingPlanListItem.getIsDraft() == 0 && marketingPlanListItem.getIsEnabled() == 1){
                listItemDto.setNotEnableChatRoomGroups(queryNotEnableChatRoomGroup(marketingPlanListItem.getId(), marketingPlanListItem.getType()));
            }
            marketingList.add(listItemDto);
        }
        return marketingList;
    }

    /**
     * Lists the groups of a plan whose count of enabled chat rooms is zero. For
     * WEWORK_DYNAMIC_QRCODE plans, a group only counts when its create-chat-room config exists,
     * parses, and has the chat-room card switched on; otherwise the group is skipped. Example:
     * groups A (num 0, card on), B (num 0, no config) and C (num 2, card on) in such a plan yield
     * only A.
     */
    private List<PlanGroupDto> queryNotEnableChatRoomGroup(Long planId, Integer planType) {
        List<PlanGroupChatRoomDto> list = marketChatRoomMapper.countGroupEnableChatRoom(planId);
        List<PlanGroupDto> result = Lists.newArrayList();
        for (PlanGroupChatRoomDto groupChatRoomDto : list) {
            //如果是个人活码，需要配置了群卡片才算
            if (planType == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
                String configJson = queryPlanConfigJson(planId, groupChatRoomDto.getId(), MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue());
                if (StringUtils.isBlank(configJson)) {
                    continue;
                }
                ConfigChatRoomDto configChatRoomDto = null;
                try {
                    // A parse failure leaves configChatRoomDto null. The check below treats that
                    // like a missing card and skips the group.
                    configChatRoomDto = JacksonUtil.str2Obj(configJson, ConfigChatRoomDto.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (configChatRoomDto == null || configChatRoomDto.getCreateChatRoomConfig() == null ||
                        !configChatRoomDto.getCreateChatRoomConfig().getIsConfigChatRoomCard()) {
                    continue;
                }
            }
            // num is the enabled-room count from countGroupEnableChatRoom. Only a zero count
            // reports the group.
            if (groupChatRoomDto.getNum() == 0) {
                PlanGroupDto planGroupDto = new PlanGroupDto();
                planGroupDto.setGroupId(groupChatRoomDto.getId());
                planGroupDto.setName(groupChatRoomDto.getName());
                result.add(planGroupDto);
            }
        }
        return result;
    }

    /**
     * Returns the stored draft JSON as a JSONObject, or null when the plan has no draft row.
     * detail returns it as is, so a draft comes back in the same shape the client sent to draft.
     */
    private Object draftDetail(Long planId) {
        MarketingPlanDraft planDraft = new MarketingPlanDraft();
        planDraft.setPlanId(planId);
        planDraft = marketingPlanDraftMapper.selectOne(planDraft);
        if (planDraft == null) {
            return null;
        }
        JSONObject paramsJson = JSONObject.parseObject(planDraft.getParamsJson());
        return paramsJson;
    }

    /**
     * 查询详情
     * @param id
     * @return
     */
    @Override
    public Object detail(Long id) {
        // Returns null for a missing or soft-deleted plan, the raw draft JSON for a draft, and a
        // MarketPlanRes otherwise. The return type is Object because these two non-null shapes
        // differ.
        log.info("detail params id: {}", id);
        Preconditions.checkArgument(id != null, "参数id不能为空");
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(id);
        if (marketingPlan == null || marketingPlan.getIsDeleted() != 0) {
            return null;
        } else if (marketingPlan.getIsDraft() == IsDraft.IS_DRAFT.getValue()) {
            return draftDetail(marketingPlan.getId());
        } else {
            MarketPlanRes marketPlanRes = BeanUtil.convert(marketingPlan, MarketPlanRes.class);
            // The stored welcomeType is exposed as replyType, the name add and mod read it from on
            // input.
            marketPlanRes.setReplyType(marketingPlan.getWelcomeType());
            List<MarketingPlanGroup> groups = getPlanGroupList(id);
            if (groups != null) {
                setPlanGroupInfo(marketPlanRes, groups);
            }
            //设置群发消息
            setMassMsgConfigInfo(marketingPlan, marketPlanRes);
            return marketPlanRes;
        }

    }

    /**
     * Builds each group's view by plan type. Account plans get labels, member accounts with online
     * state, the raw remark JSON when remarks are enabled, and friend replies when replies are
     * enabled. Chat-room plans get labels, selected chat rooms, the create-chat-room config, and
     * join-group replies when replies are enabled.
     */
    private void setPlanGroupInfo(MarketPlanRes marketPlanRes, List<MarketingPlanGroup> groups) {
        List<MarketPlanGroupRes> groupResList = new ArrayList<>();
        //个人活码
        if (marketPlanRes.getType().intValue() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {

            for (MarketingPlanGroup group : groups) {
                MarketPlanGroupRes groupRes = BeanUtil.convert(group, MarketPlanGroupRes.class);
                //group中配置的标签id
                setGroupLabelInfo(group, groupRes);
                //查询并设置分组的成员信息
                setGroupMemberInfo(group, groupRes);
                //是否启用备注
                if (marketPlanRes.getRemarkType() == MarketRemarkConfigType.ENABLE.getValue()) {
                    // 备注配置
                    groupRes.setAddFriendRemark(queryPlanConfigJson(marketPlanRes.getId(), group.getId(), MarketPlanConfigType.REMARK_CONFIG.getValue()));
                }
                //是否启用自动回复
                if (marketPlanRes.getReplyType() == MarketReplyConfigType.ENABLE.getValue()) {
                    // setFriendReplyInfo also fills the chat-room card part of the group, so for
                    // account plans that part only appears when replies are enabled.
                    setFriendReplyInfo(marketPlanRes.getId(), marketPlanRes, group, groupRes);
                }
                groupResList.add(groupRes);
            }
            marketPlanRes.setGroups(groupResList);
        } else {//动态建群码
            for (MarketingPlanGroup group : groups) {
                MarketPlanGroupRes groupRes = BeanUtil.convert(group, MarketPlanGroupRes.class);
                //group中配置的标签id
                setGroupLabelInfo(group, groupRes);
                setSelectChatRoomInfo(marketPlanRes, group, groupRes);
                //创建群聊配置
                String configJson = queryPlanConfigJson(marketPlanRes.getId(), group.getId(), MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue());
                // handCreateChatRoomJsonInfo already sets the create and select flags on groupRes.
                // The create config itself is attached here only when parsing succeeded.
                ConfigChatRoomDto configChatRoomDto = handCreateChatRoomJsonInfo(configJson, groupRes);
                if (configChatRoomDto != null) {
                    groupRes.setCreateChatRoomConfig(configChatRoomDto.getCreateChatRoomConfig());
                }
                //是否启用自动回复
                if (marketPlanRes.getReplyType() == MarketReplyConfigType.ENABLE.getValue()) {
                    setChatRoomReplyInfo(marketPlanRes.getId(), group, groupRes);
                }
                groupResList.add(groupRes);
            }
            marketPlanRes.setGroups(groupResList);
        }

    }

    private void setGroupLabelInfo(MarketingPlanGroup group, MarketPlanGroupRes groupRes) {
        List<LabelRes> labels = groupLabelMapper.selectGroupLabelInfo(group.getId());
        groupRes.setLabels(labels);
    }

    /**
     * Loads the group's accounts, asks operateService once for all of their online states, and
     * copies each state onto the account with the same weworkId. With no accounts the remote call
     * is skipped. When the response data is null, the online flags stay unset and a warning is
     * logged.
     */
    private void setGroupMemberInfo(MarketingPlanGroup group, MarketPlanGroupRes groupRes) {
        //查询出来的机器人和每个机器人的在线状态
        List<WeworkRes> weworkResList = groupWeworkIdMapper.selectGroupWeworkInfo(group.getId());
        List<String> weworkIds = new ArrayList<>();
        for (WeworkRes wework : weworkResList) {
            weworkIds.add(wework.getWeworkId());
        }
        if (weworkIds.size() > 0) {
            BaseResponse<List<WeworkStatusInfo>> listBaseResponse = operateService.queryWeworksStatus(group.getBizId(), weworkIds);
            List<WeworkStatusInfo> weworkStatusInfos = listBaseResponse.getData();
            if (weworkStatusInfos != null) {
                // Each account scans the whole status list, so the cost grows with accounts times
                // statuses. An account missing from the response keeps its default online value.
                weworkResList.forEach(item -> {
                    String weworkId = item.getWeworkId();
                    weworkStatusInfos.forEach(weworkStatus -> {
                        if (weworkStatus.getWeworkId().equals(weworkId)) {
                            item.setOnline(weworkStatus.isOnline());
                        }
                    });
                });
            } else {
                log.warn("setGroupMemberInfo 查询wework 在线状态失败");
            }
        }
        groupRes.setWeworks(weworkResList);
    }

    /**
     * Returns the configJson of the non-deleted config row for this plan, group and config type,
     * or null when there is none. selectOne expects at most one such row.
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
     * 设置加好友的欢迎语信息
     * @param planId
     * @param marketPlanRes
     * @param group
     * @param groupRes
     */
    private void setFriendReplyInfo(Long planId, MarketPlanRes marketPlanRes, MarketingPlanGroup group,
                                    MarketPlanGroupRes groupRes) {
        // Only the first active ADD_FRIEND reply of the group is shown. Its stored message JSON is
        // parsed, and contact cards are filled in by handleMessagesConfig.
        LogicAutoReply autoReply = queryAutoReply(planId, group.getId(), AutoReplyType.ADD_FRIEND.getValue());
        if (autoReply == null) {
            log.info("活动(id: {})没有配置加好友自动回复", planId);
        } else {

            List<AutoReplyMessageDto> messageDtoList = handleMessagesConfig(autoReply.getMessage(), autoReply.getBizId(), autoReply.getCorpId());
            LogicAddFriendReplyConfig addFriendReplyConfig = new LogicAddFriendReplyConfig();
            addFriendReplyConfig.setReplyId(autoReply.getId());
            addFriendReplyConfig.setIsDeleted(0);
            addFriendReplyConfig = friendReplyConfigMapper.selectOne(addFriendReplyConfig);
            AddFriendConfigRes addFriendConfigRes = new AddFriendConfigRes();
            addFriendConfigRes.setId(addFriendReplyConfig.getId());
            addFriendConfigRes.setDelayOnAcceptFriend(addFriendReplyConfig.getDelayOnAcceptFriend());
            addFriendConfigRes.setDelayOnFirstMsg(addFriendReplyConfig.getDelayOnFirstMsg());
            addFriendConfigRes.setIsEnableFirstMsgLabel(addFriendReplyConfig.getIsEnableFirstMsgLabel());
            addFriendConfigRes.setIsEnableFirstMsgReply(addFriendReplyConfig.getIsEnableFirstMsgReply());
            // Labels are loaded only when first-message labelling is switched on; otherwise the
            // labels field stays unset.
            if (addFriendReplyConfig.getIsEnableFirstMsgLabel() == 1) {
                List<LabelRes> replyLabelList = friendReplyLabelMapper.selectReplyLabelInfo(autoReply.getId());
                addFriendConfigRes.setLabels(replyLabelList);
            }
            addFriendConfigRes.setMessageList(messageDtoList);
            groupRes.setAddFriendWelcome(addFriendConfigRes);
        }
        // The chat-room card part is read whether or not a friend reply exists. Selected rooms,
        // the create config and the join-group reply are filled only when the card flag is on.
        String createChatRoomConfig = queryPlanConfigJson(marketPlanRes.getId(), group.getId(),
                MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue());
        ConfigChatRoomDto configChatRoomDto = handCreateChatRoomJsonInfo(createChatRoomConfig, groupRes);
        if (configChatRoomDto == null) {
            return;
        }
        CreateChatRoomConfigDto createChatRoomConfigDto = configChatRoomDto.getCreateChatRoomConfig();
        if (createChatRoomConfigDto != null) {
            groupRes.setIsConfigChatRoomCard(createChatRoomConfigDto.getIsConfigChatRoomCard());
            if (createChatRoomConfigDto.getIsConfigChatRoomCard()) {
                setSelectChatRoomInfo(marketPlanRes, group, groupRes);
                groupRes.setCreateChatRoomConfig(createChatRoomConfigDto);
                setChatRoomReplyInfo(marketPlanRes.getId(), group, groupRes);
            }
        }
    }

    /**
     * Parses stored create-chat-room JSON. Blank input, or a parse error (which is logged),
     * returns null. On success it copies the create and select flags onto groupRes. When an owner
     * weworkId is set, it looks up that account to fill ownerName and ownerAvatar, using empty
     * strings when the account is missing.
     */
    private ConfigChatRoomDto handCreateChatRoomJsonInfo(String jsonConfig, MarketPlanGroupRes groupRes) {
        ConfigChatRoomDto configChatRoomDto = null;
        if (StringUtils.isNotBlank(jsonConfig)) {
            try {
                configChatRoomDto = JacksonUtil.str2Obj(jsonConfig, ConfigChatRoomDto.class);
            } catch (IOException e) {
                log.error("handCreateChatRoomJsonInfo readValue: {}", e);
            }
            if (configChatRoomDto != null) {
                groupRes.setIsUseCreateChatRoom(configChatRoomDto.getIsUseCreateChatRoom());
                groupRes.setIsUseSelectChatRoom(configChatRoomDto.getIsUseSelectChatRoom());
                CreateChatRoomConfigDto createChatRoomConfigDto = configChatRoomDto.getCreateChatRoomConfig();
                if (createChatRoomConfigDto != null && StringUtils.isNotBlank(createChatRoomConfigDto.getOwnerId())){
                    WeworkAccount weworkAccount = weworkAccountMapper.selectByWeworkId(createChatRoomConfigDto.getOwnerId());
                    createChatRoomConfigDto.setOwnerName(weworkAccount == null ? "" : weworkAccount.getNickname());
                    createChatRoomConfigDto.setOwnerAvatar(weworkAccount == null ? "" : weworkAccount.getAvatar());
                }
            }
        }
        return configChatRoomDto;
    }
    /**
     * Builds the selected-chat-room view. Rooms not already marked deleted in the plan have
     * isDeleted replaced by the relation status for that room and account. Rooms are then grouped
     * by weworkId into one ChatRoomRes per account. With no rooms, selectChatRoom stays unset.
     * Output order follows HashMap key order, not query order.
     */
    private void setSelectChatRoomInfo(MarketPlanRes marketPlanRes, MarketingPlanGroup group, MarketPlanGroupRes groupRes) {
        //查询群信息
        List<SelectChatRoomInfoDto> chatRoomList = marketChatRoomMapper.querySelectChatRoomInfo(marketPlanRes.getId(), group.getId());
        if (CollectionUtils.isEmpty(chatRoomList)) {
            return;
        }
        //查询群的删除情况
        for (SelectChatRoomInfoDto chatRoomInfoDto : chatRoomList) {
            if (chatRoomInfoDto.getIsDeleted() == 0) {
                // One status query runs per live room.
                Integer chatRoomRelationStatus = weworkChatRoomRelationMapper.queryChatRoomStatus(chatRoomInfoDto.getChatRoomId(), chatRoomInfoDto.getWeworkId());
                chatRoomInfoDto.setIsDeleted(chatRoomRelationStatus);
            }
        }
        Map<String, List<SelectChatRoomInfoDto>> chatRoomMap = Maps.newHashMap();
        chatRoomList.forEach(item -> {
            String key = item.getWeworkId();
            if (chatRoomMap.containsKey(key)) {
                chatRoomMap.get(key).add(item);
            } else {
                List<SelectChatRoomInfoDto> list = Lists.newArrayList();
                list.add(item);
                chatRoomMap.put(key, list);
            }
        });
        List<ChatRoomRes> selectChatRoom = Lists.newArrayList();
        Set<String> keys = chatRoomMap.keySet();
        for (String key : keys) {
            ChatRoomRes chatRoomRes = ChatRoomRes.buildChatRoomRes(chatRoomMap.get(key));
            selectChatRoom.add(chatRoomRes);
        }
        groupRes.setSelectChatRoom(selectChatRoom);
    }

    /**
     * Shows the first active JOIN_GROUP reply of the group. Nothing is set when there is no reply,
     * or when that reply has no active config row.
     */
    private void setChatRoomReplyInfo(Long planId, MarketingPlanGroup group, MarketPlanGroupRes groupRes) {
        LogicAutoReply autoReply = queryAutoReply(planId, group.getId(), AutoReplyType.JOIN_GROUP.getValue());
        if (autoReply != null) {
            List<AutoReplyMessageDto> messageDtoList = handleMessagesConfig(autoReply.getMessage(), autoReply.getBizId(), autoReply.getCorpId());
            LogicJoinGroupReplyConfig joinGroupReplyConfig = new LogicJoinGroupReplyConfig();
            joinGroupReplyConfig.setReplyId(autoReply.getId());
            joinGroupReplyConfig.setIsDeleted(0);
            joinGroupReplyConfig = joinGroupReplyConfigMapper.selectOne(joinGroupReplyConfig);
            if (joinGroupReplyConfig != null) {
                JoinChatRoomReplyRes joinChatRoomReplyRes = new JoinChatRoomReplyRes();
                joinChatRoomReplyRes.setId(joinGroupReplyConfig.getId());
                joinChatRoomReplyRes.setIsDeleted(0);
                joinChatRoomReplyRes.setTimeIntervalMin(joinGroupReplyConfig.getTimeIntervalMin());
                joinChatRoomReplyRes.setTimeIntervalMax(joinGroupReplyConfig.getTimeIntervalMax());
                joinChatRoomReplyRes.setIsAtMember(joinGroupReplyConfig.getIsAtMember());
                joinChatRoomReplyRes.setMemberInterval(joinGroupReplyConfig.getMemberInterval());
                joinChatRoomReplyRes.setMessageList(messageDtoList);
                groupRes.setJoinChatRoomWelcome(joinChatRoomReplyRes);
            }
        }
    }

    /**
     * Parses a stored JSON array of AutoReplyMessageDto and fills contact details for any cards.
     * Blank input gives an empty list. A parse failure is logged and returns the empty list
     * assigned before parsing.
     */
    private List<AutoReplyMessageDto> handleMessagesConfig(String messagesConfig, Long bizId, String corpId) {
        if (StringUtils.isBlank(messagesConfig)) {
            return Lists.newArrayList();
        }
        List<AutoReplyMessageDto> messageDtoList = Lists.newArrayList();
        try {
            messageDtoList = JacksonUtil.str2List(messagesConfig, AutoReplyMessageDto.class);
            for (AutoReplyMessageDto messageDto : messageDtoList) {
                List<BcardDto> cards = messageDto.getCards();
                if (CollectionUtils.isNotEmpty(cards)) {
                    replyMessageDtoService.setContactCardInfo(bizId, corpId, cards);
                }
            }

        } catch (IOException e) {
            log.error("handleMessagesConfig : {}", e);
        }
        return messageDtoList;
    }

    /**
     * Collects the plan's active send tasks, matched by bizId, plan type and plan id. For each
     * task, the first non-deleted subtask with this plan type's content type (0 for
     * WEWORK_DYNAMIC_QRCODE, 1 otherwise) supplies send time, trigger count, content and
     * condition. A task with no such subtask is left out of the result but still included in the
     * progress query.
     */
    private void setMassMsgConfigInfo(MarketingPlan marketingPlan, MarketPlanRes marketPlanRes) {
        MessageGroupSendTask sendTask = new MessageGroupSendTask();
        sendTask.setBizId(marketingPlan.getBizId());
        sendTask.setIsDeleted(0);
        sendTask.setFkType(marketingPlan.getType());
        sendTask.setFkTaskId(marketingPlan.getId());
        List<MessageGroupSendTask> sendTaskList = groupSendTaskMapper.select(sendTask);
        if (sendTaskList != null && sendTaskList.size() > 0) {
            List<MassSendMsgRes> massSendMsgResList = new ArrayList<>();
            List<Long> taskIdList = new ArrayList<>();
            for (MessageGroupSendTask task : sendTaskList) {
                taskIdList.add(task.getId());
                MessageGroupSendSubtask sendSubtask = new MessageGroupSendSubtask();
                sendSubtask.setTaskId(task.getId());
                if (marketingPlan.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
                    sendSubtask.setContentType(0);
                } else {
                    sendSubtask.setContentType(1);
                }
                sendSubtask.setIsDeleted(0);
                List<MessageGroupSendSubtask> queryList = sendSubtaskMapper.select(sendSubtask);
                if (CollectionUtils.isEmpty(queryList)) {
                    continue;
                }
                // Only the first matching subtask is read; any further ones are ignored.
                sendSubtask = queryList.get(0);
                String messageList = sendSubtask.getContent();
                List<AutoReplyMessageDto> messageDtoList = handleMessagesConfig(messageList, marketingPlan.getBizId(), marketingPlan.getCorpId());
                MassSendMsgRes massSendMsgRes = new MassSendMsgRes();
                massSendMsgRes.setId(task.getId());
                massSendMsgRes.setSendTime(sendSubtask.getSendTime());
                massSendMsgRes.setSendStatus(task.getSendStatus());
                massSendMsgRes.setTaskStatus(task.getTaskStatus());
                massSendMsgRes.setPeopleCountReach(sendSubtask.getPeopleCountTrigger());
                massSendMsgRes.setContent(messageDtoList);
                try {
                    // The condition JSON holds the time window and the selected group ids as
                    // strings. A null condition leaves those fields unset. A parse error is
                    // logged, and the task is still added without them.
                    MassSendCondition massSendCondition = JacksonUtil.str2Obj(sendSubtask.getCondition(), MassSendCondition.class);
                    if (massSendCondition != null) {
                        // Type 1 reads the friend-pass window and any other type the create-group
                        // window, matching how handleMassSendMsg writes the condition.
                        if (marketingPlan.getType() == 1) {
                            massSendMsgRes.setFriendPassStartTime(massSendCondition.getFriendPassStartTime());
                            massSendMsgRes.setFriendPassEndTime(massSendCondition.getFriendPassEndTime());
                        } else {
                            massSendMsgRes.setCreateGroupStartTime(massSendCondition.getCreateGroupStartTime());
                            massSendMsgRes.setCreateGroupEndTime(massSendCondition.getCreateGroupEndTime());
                        }
                        //设置群id和群名称
                        if (CollectionUtils.isNotEmpty(massSendCondition.getSelectedGroup())) {
                            List<Long> selectGroup = Lists.newArrayList();
                            // Group ids are stored as strings. Blank entries are dropped, and
                            // non-numeric ones are logged and dropped. Example: ["5", "", "x",
                            // "7"] gives ids [5, 7] plus the names of groups 5 and 7.
                            massSendCondition.getSelectedGroup().forEach(str -> {
                                if (StringUtils.isNotBlank(str)) {
                                    try {
                                        Long groupId = Long.parseLong(str);
                                        selectGroup.add(groupId);
                                    } catch (Exception e) {
                                        log.warn("setMassMsgConfigInfo  select group str is error groupid: {}", str);
                                    }
                                }
                            });
                            if (CollectionUtils.isNotEmpty(selectGroup)) {
                                massSendMsgRes.setSelectedGroupIdList(selectGroup);
                                List<String> groupNameList = marketingPlanGroupMapper.selectGroupInfos(selectGroup);
                                massSendMsgRes.setSelectedGroup(groupNameList);
                            } else {
                                massSendMsgRes.setSelectedGroup(Lists.newArrayList());
                            }
                        } else {
                            massSendMsgRes.setSelectedGroup(Lists.newArrayList());
                        }
                    }
                } catch (IOException e) {
                    log.error("setMassMsgConfigInfo json error : {}", e.getStackTrace());
                }
                massSendMsgResList.add(massSendMsgRes);
            }

            // Progress comes from one batched query. A task with no detail rows gets a null
            // processDto.
            Map<Long, MsgGroupSendTaskProcessRespDto> processRespDtoMap = queryProcess(taskIdList);
            for (MassSendMsgRes massSendMsgRes : massSendMsgResList) {
                massSendMsgRes.setProcessDto(processRespDtoMap.get(massSendMsgRes.getId()));
            }
            marketPlanRes.setSendMessageConfigs(massSendMsgResList);
        }
    }

    /**
     * Maps each task id to its detail counts per status (failed, sending, to be sent, finished).
     * calAllTaskNumAndComplateTaskNum then derives the totals from those four. Empty input returns
     * an empty map without a query.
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
     * 处理活码的各分组的增加，修改，删除等操作
     * @param marketingDto
     * @param currentUserInfo
     */
    private void handleMarketGroups(MarketingDto marketingDto, CurrentUserInfo currentUserInfo) {
        // Groups are handled in request order. A group flagged isDeleted 1 is soft-deleted
        // together with all of its rows; an id that no longer exists is logged and skipped. Any
        // other group is saved first, because the config step that follows reads the group id that
        // savePlanGroup may have just assigned.
        Long marketPlanId = marketingDto.getId();
        List<MarketingGroupDto> groups = marketingDto.getGroups();
        for (MarketingGroupDto groupDto : groups) {
            //删除活动的分组
            if (groupDto.getIsDeleted() == 1) {
                MarketingPlanGroup marketingPlanGroup = marketingPlanGroupMapper.selectByPrimaryKey(groupDto.getId());
                if (marketingPlanGroup == null) {
                    log.warn("要删除的活动分组id不存在， id: " + groupDto.getId());
                    continue;
                }
                //删除活动分组的基本信息
                marketingPlanGroupMapper.deleteMarketingPlanGroup(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                //删除分组关联标签信息
                groupLabelMapper.deleteGroupLabel(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                //删除分组关联的群成员关系
                groupWeworkIdMapper.deleteGroupWeworkId(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                //删除分组的配置信息
                planConfigMapper.deleteGroupConfig(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                //删除分组关联的手动选群以及创建的群
                marketChatRoomMapper.deleteGroupChatRoom(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                //删除活动分组加好友和进群相关的自动回复信息
                autoReplyMapper.deleteByPlan(marketPlanId, groupDto.getId(), null, currentUserInfo.getId());
                friendReplyLabelMapper.deleteByPlan(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                friendReplyConfigMapper.deleteByPlan(marketPlanId, groupDto.getId(), currentUserInfo.getId());
                joinGroupReplyConfigMapper.deleteByPlan(marketPlanId, groupDto.getId(), currentUserInfo.getId());
            } else {//保存活动分组详情如分组的名称，标签等
                savePlanGroup(marketPlanId, groupDto, currentUserInfo);
                handleGroupConfigDetail(marketingDto, groupDto, currentUserInfo);
            }
        }
    }

    /**
     * A null id inserts a new group and writes the generated id back into groupDto. Labels,
     * accounts, configs, replies and the name-to-id map in handleMassSendMsg all read that id
     * later. An existing id reloads the row and changes only the name and editor fields.
     */
    private void savePlanGroup(Long marketPlanId, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        if (groupDto.getId() == null) {
            MarketingPlanGroup marketingPlanGroup = new MarketingPlanGroup();
            marketingPlanGroup.setName(groupDto.getName());
            marketingPlanGroup.setBizId(currentUserInfo.getBizId());
            marketingPlanGroup.setCorpId(currentUserInfo.getCorpId());
            marketingPlanGroup.setCreateBy(currentUserInfo.getId());
            marketingPlanGroup.setUpdateBy(currentUserInfo.getId());
            marketingPlanGroup.setCreateTime(new Date());
            marketingPlanGroup.setUpdateTime(new Date());
            marketingPlanGroup.setPlanId(marketPlanId);
            marketingPlanGroupMapper.insertSelective(marketingPlanGroup);
            groupDto.setId(marketingPlanGroup.getId());
        } else {
            MarketingPlanGroup marketingPlanGroup = marketingPlanGroupMapper.selectByPrimaryKey(groupDto.getId());
            marketingPlanGroup.setName(groupDto.getName());
            marketingPlanGroup.setUpdateBy(currentUserInfo.getId());
            marketingPlanGroup.setUpdateTime(new Date());
            marketingPlanGroupMapper.updateByPrimaryKey(marketingPlanGroup);
        }
    }

    /**
     * Account plans sync labels, member accounts and the remark config. They touch replies only
     * when an add-friend welcome is sent, so leaving the welcome out keeps the stored friend reply
     * as it is. Chat-room plans sync labels, hand-picked chat rooms and the create-chat-room
     * config, and always pass through handleReplyConfig.
     */
    private void handleGroupConfigDetail(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        Long marketPlanId = marketingDto.getId();
        Long planGroupId = groupDto.getId();
        if (marketingDto.getType().intValue() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            handleGroupLabels(marketingDto, groupDto, currentUserInfo);
            handleGroupWeworks(marketingDto, groupDto, currentUserInfo);
            handleGroupConfig(marketPlanId, planGroupId, MarketPlanConfigType.REMARK_CONFIG.getValue(), groupDto.getAddFriendRemark(), currentUserInfo);
            if (groupDto.getAddFriendWelcome() != null) {
                handleReplyConfig(marketingDto, groupDto, currentUserInfo);
            }
        } else {
            handleGroupLabels(marketingDto, groupDto, currentUserInfo);
            // With selection off, an empty list is passed, which removes every hand-picked room
            // that is allowed to be removed.
            if (groupDto.getIsUseSelectChatRoom()) {
                handleSelectChatRoomConfig(marketingDto, groupDto, groupDto.getSelectChatRoom(), currentUserInfo);
            } else {
                //传空list,用于删除已经选择的群
                handleSelectChatRoomConfig(marketingDto, groupDto, Lists.newArrayList(), currentUserInfo);
            }
            String jsonConfig = buildCreateChatRoomConfigStr(groupDto);
            handleGroupConfig(marketPlanId, planGroupId, MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue(),
                    jsonConfig, currentUserInfo);
            handleReplyConfig(marketingDto, groupDto, currentUserInfo);
        }
    }

    /**
     * Serialises the create and select flags and the create config into the JSON stored as the
     * CREATE_CHAT_ROOM_CONFIG row. handCreateChatRoomJsonInfo and handleOpenPlanCheck read this
     * same shape back.
     */
    private String buildCreateChatRoomConfigStr(MarketingGroupDto groupDto) {
        ConfigChatRoomDto configChatRoomDto = new ConfigChatRoomDto();
        configChatRoomDto.setIsUseCreateChatRoom(groupDto.getIsUseCreateChatRoom());
        configChatRoomDto.setIsUseSelectChatRoom(groupDto.getIsUseSelectChatRoom());
        configChatRoomDto.setCreateChatRoomConfig(groupDto.getCreateChatRoomConfig());
        String result = JacksonUtil.obj2Str(configChatRoomDto);
        return result;
    }

    /**
     * Reconciles stored labels with the requested list. New ids are batch-inserted, ids already
     * stored are kept unchanged, and stored ids missing from the request are soft-deleted in one
     * batch update. Example: stored {A, B} and requested [B, C] inserts C, soft-deletes A and
     * leaves B alone. An empty request list removes every stored label of the group.
     */
    private void handleGroupLabels(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        Long marketingPlanId = marketingDto.getId();
        Long marketingGroupId = groupDto.getId();
        List<String> labels = groupDto.getLabels();
        // Existing labels are looked up by group id alone.
        List<MarketingPlanGroupLabel> planGroupLabels = groupLabelMapper.selectGroupLabel(groupDto.getId(), null);
        Map<String, MarketingPlanGroupLabel> labelMap = new HashMap<>();
        if (planGroupLabels != null) {
            planGroupLabels.forEach(item -> {
                labelMap.put(item.getLabelId(), item);
            });
        }
        List<MarketingPlanGroupLabel> needAddLabel = new ArrayList<>();
        List<MarketingPlanGroupLabel> needDeleteLabel = new ArrayList<>();
        for (String labelId : labels) {
            if (!labelMap.containsKey(labelId)) {
                MarketingPlanGroupLabel groupLabel = new MarketingPlanGroupLabel();
                groupLabel.setBizId(currentUserInfo.getBizId());
                groupLabel.setCorpId(currentUserInfo.getCorpId());
                groupLabel.setPlanId(marketingPlanId);
                groupLabel.setPlanGroupId(marketingGroupId);
                groupLabel.setLabelId(labelId);
                groupLabel.setCreateBy(currentUserInfo.getId());
                groupLabel.setUpdateBy(currentUserInfo.getId());
                groupLabel.setIsDeleted(0);
                groupLabel.setCreateTime(new Date());
                groupLabel.setUpdateTime(new Date());
                needAddLabel.add(groupLabel);
            } else {
                labelMap.remove(labelId);
            }
        }
        // Whatever is still in the map was not requested, so it is marked deleted and stamped with
        // the editor.
        labelMap.forEach((key, value) -> {
                value.setIsDeleted(1);
                value.setUpdateBy(currentUserInfo.getId());
                needDeleteLabel.add(value);
        });
        if (needAddLabel.size() > 0) {
            groupLabelMapper.batchInsert(needAddLabel);
        }
        if (needDeleteLabel.size() > 0) {
            groupLabelMapper.batchUpdate(needDeleteLabel);
        }
    }

    /**
     * Applies the same reconcile as handleGroupLabels to member wework accounts. Unseen ids are
     * inserted, matched ids are kept, and stored ids left out of the request are soft-deleted in
     * one batch.
     */
    private void handleGroupWeworks(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        Long marketingPlanId = marketingDto.getId();
        Long marketingGroupId = groupDto.getId();
        List<String> weworkIds = groupDto.getWeworkIds();
        List<MarketingPlanGroupWeworkId> planGroupWeworkIds = groupWeworkIdMapper.selectGroupWework(groupDto.getId(), null);
        Map<String, MarketingPlanGroupWeworkId> weworkIdMap = new HashMap<>();
        if (planGroupWeworkIds != null) {
            planGroupWeworkIds.forEach(item -> {
                weworkIdMap.put(item.getWeworkId(), item);
            });
        }
        List<MarketingPlanGroupWeworkId> needAddWeworkId = new ArrayList<>();
        List<MarketingPlanGroupWeworkId> needDeleteWeworkId = new ArrayList<>();
        List<String> needAddWeworokIdList = new ArrayList<>();
        for (String weworkId : weworkIds) {
            if (!weworkIdMap.containsKey(weworkId)) {
                MarketingPlanGroupWeworkId groupWeworkId = new MarketingPlanGroupWeworkId();
                groupWeworkId.setBizId(currentUserInfo.getBizId());
                groupWeworkId.setCorpId(currentUserInfo.getCorpId());
                groupWeworkId.setPlanId(marketingPlanId);
                groupWeworkId.setPlanGroupId(marketingGroupId);
                groupWeworkId.setWeworkId(weworkId);
                groupWeworkId.setCreateBy(currentUserInfo.getId());
                groupWeworkId.setUpdateBy(currentUserInfo.getId());
                groupWeworkId.setCreateTime(new Date());
                groupWeworkId.setUpdateTime(new Date());
                groupWeworkId.setIsDeleted(0);
                needAddWeworkId.add(groupWeworkId);
                needAddWeworokIdList.add(weworkId);
            } else {
                weworkIdMap.remove(weworkId);
            }
        }
        // Remaining map entries are stored accounts the request dropped.
        weworkIdMap.forEach((key, value) -> {
            value.setIsDeleted(1);
            value.setUpdateBy(currentUserInfo.getId());
            needDeleteWeworkId.add(value);
        });
        if (needAddWeworkId.size() > 0) {
            groupWeworkIdMapper.batchInsert(needAddWeworkId);
        }
        if (needDeleteWeworkId.size() > 0) {
            groupWeworkIdMapper.batchUpdate(needDeleteWeworkId);
        }
    }

    /**
     * Reconciles only hand-picked (HAND_MADE), non-deleted chat rooms of this plan group, so rooms
     * of other types are never touched here. Requested ids are flattened across the per-account
     * selections. Names for all of them come from one query.
     */
    private void handleSelectChatRoomConfig(MarketingDto marketingDto, MarketingGroupDto groupDto,
                                            List<SelectChatRoomGroupDto> chatRoomList, CurrentUserInfo currentUserInfo) {
        //查询出已经存在的群列表 Map<chatRoomId, MarketChatRoom>
        MarketChatRoom marketChatRoom = new MarketChatRoom();
        marketChatRoom.setPlanId(marketingDto.getId());
        marketChatRoom.setPlanGroupId(groupDto.getId());
        //先只修改手动选择的群
        marketChatRoom.setType(MarketChatRoomType.HAND_MADE.getValue());
        marketChatRoom.setIsDeleted(0);
        List<MarketChatRoom> chatRooms = marketChatRoomMapper.select(marketChatRoom);
        Map<String, MarketChatRoom> chatRoomMap = new HashMap<>();
        if (chatRooms != null) {
            chatRooms.forEach(item -> {
                chatRoomMap.put(item.getChatRoomId(), item);
            });
        }
        if (CollectionUtils.isEmpty(chatRoomList)) {
            chatRoomList = Lists.newArrayList();
        }
        List<MarketChatRoom> needAddList = new ArrayList<>();
        List<MarketChatRoom> needDeleteList = new ArrayList<>();
        List<MarketChatRoom> updateList = new ArrayList<>();
        List<String> needAddChatRoomIds = new ArrayList<>();
        List<String> chatRoomIds = chatRoomList.stream().flatMap(chatRoomGroup -> chatRoomGroup.getChatRoomIds().stream()).collect(Collectors.toList());
        Map<String, String> chatRoomIdNameMap = weworkChatRoomMapper.queryChatRoomIdName(chatRoomIds, currentUserInfo.getCorpId(), currentUserInfo.getBizId());
        for (String chatRoomId : chatRoomIds) {
            String key = chatRoomId;
            // A room not yet stored is inserted as READY, with the account whose selection lists
            // it and its nickname, or an empty nickname when the name lookup misses.
            if (!chatRoomMap.containsKey(key)) {
                marketChatRoom = new MarketChatRoom();
                marketChatRoom.setBizId(currentUserInfo.getBizId());
                marketChatRoom.setCorpId(currentUserInfo.getCorpId());
                marketChatRoom.setPlanType(marketingDto.getType());
                marketChatRoom.setPlanId(marketingDto.getId());
                marketChatRoom.setPlanGroupId(groupDto.getId());
                marketChatRoom.setChatRoomId(chatRoomId);
                marketChatRoom.setWeworkId(getSelectChatRoomGroupRobotId(chatRoomList, chatRoomId));
                marketChatRoom.setNickname(chatRoomIdNameMap.get(chatRoomId) == null ? "" : chatRoomIdNameMap.get(chatRoomId));
                marketChatRoom.setStatus(MarketChatRoomStatus.READY.getValue());
                marketChatRoom.setType(MarketChatRoomType.HAND_MADE.getValue());
                marketChatRoom.setCreateBy(currentUserInfo.getId());
                marketChatRoom.setCreateTime(new Date());
                marketChatRoom.setUpdateBy(currentUserInfo.getId());
                marketChatRoom.setUpdateTime(new Date());
                marketChatRoom.setIsDeleted(0);
                needAddList.add(marketChatRoom);
                needAddChatRoomIds.add(chatRoomId);
            } else {
                //已经存在
                //如果是废弃群改成就绪的群
                if (chatRoomMap.get(key).getStatus() == MarketChatRoomStatus.ABANDON.getValue()) {
                    // Reached for a stored room in ABANDON status. It is revived to READY and its
                    // account is refreshed from the request. A stored room in any other status is
                    // left unchanged.
                    MarketChatRoom updateObj = chatRoomMap.get(key);
                    updateObj.setWeworkId(getSelectChatRoomGroupRobotId(chatRoomList, chatRoomId));
                    updateObj.setStatus(MarketChatRoomStatus.READY.getValue());
                    updateObj.setUpdateBy(currentUserInfo.getId());
                    updateObj.setUpdateTime(new Date());
                    updateList.add(updateObj);
                }
                //更新后在map中将其删除,map中剩余的就是多余的群，在下面会被删除
                chatRoomMap.remove(key);
            }
        }

        // Example: stored {r1, r2, r3} and requested [r2, r4], with r3 RUNNING in a chat-room
        // plan. r4 is inserted, r1 is soft-deleted, and r3 is kept with a warning.
        chatRoomMap.forEach((key, value) -> {
            //如果是群活码，并且是运行中或者已经使用过的群，就不让删除
            if (marketingDto.getType() == MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE.getValue() &&
                    (value.getStatus() == MarketChatRoomStatus.RUNNING.getValue() || value.getStatus() == MarketChatRoomStatus.USED.getValue())) {
                log.warn("handleSelectChatRoomConfig del chatRoom is use plan chatRoomId: {}", value.getChatRoomId());
            } else {
                value.setIsDeleted(1);
                value.setUpdateBy(currentUserInfo.getId());
                needDeleteList.add(value);
            }
        });
        // Inserts, deletions and revivals are written as three separate batches, each skipped when
        // empty.
        if (needAddList.size() > 0) {
            marketChatRoomMapper.batchInsert(needAddList);
        }
        if (needDeleteList.size() > 0) {
            marketChatRoomMapper.batchUpdate(needDeleteList);
        }
        if (updateList.size() > 0) {
            marketChatRoomMapper.batchUpdate(updateList);
        }
    }

    /**
     * Returns the weworkId of the last selection whose chat room ids contain the room, or null
     * when none does.
     */
    private String getSelectChatRoomGroupRobotId(List<SelectChatRoomGroupDto> list, String chatRoomId) {
        String weworkId = null;
        for (SelectChatRoomGroupDto chatRoomGroup : list) {
            if (chatRoomGroup.getChatRoomIds().contains(chatRoomId)) {
                weworkId = chatRoomGroup.getWeworkId();
            }
        }
        return weworkId;
    }

    /**
     * Upserts the single config row for a group and type. It is looked up by group id and type,
     * and inserted with the plan id when absent. Otherwise only configJson and the editor fields
     * change.
     */
    private void handleGroupConfig(Long marketingPlanId, Long marketingGroupId,
                                   int configType, String configJson, CurrentUserInfo currentUserInfo) {
        MarketingPlanConfig marketingPlanConfig = planConfigMapper.selectGroupConfig(marketingGroupId, configType);
        if (marketingPlanConfig == null) {
            marketingPlanConfig = new MarketingPlanConfig();
            marketingPlanConfig.setBizId(currentUserInfo.getBizId());
            marketingPlanConfig.setCorpId(currentUserInfo.getCorpId());
            marketingPlanConfig.setPlanId(marketingPlanId);
            marketingPlanConfig.setPlanGroupId(marketingGroupId);
            marketingPlanConfig.setConfigType(configType);
            marketingPlanConfig.setConfigJson(configJson);
            marketingPlanConfig.setCreateBy(currentUserInfo.getId());
            marketingPlanConfig.setUpdateBy(currentUserInfo.getId());
            marketingPlanConfig.setCreateTime(new Date());
            marketingPlanConfig.setUpdateTime(new Date());
            planConfigMapper.insertSelective(marketingPlanConfig);
        } else {
            marketingPlanConfig.setConfigJson(configJson);
            marketingPlanConfig.setUpdateBy(currentUserInfo.getId());
            marketingPlanConfig.setUpdateTime(new Date());
            planConfigMapper.updateByPrimaryKey(marketingPlanConfig);
        }
    }

    /**
     * For account plans, a welcome carrying an id and isDeleted 1 soft-deletes the referenced auto
     * reply together with its friend config and labels. Any other welcome upserts the friend reply
     * and the chat-room card settings. For chat-room plans, a missing join welcome deletes the
     * group's join replies; otherwise they are upserted.
     */
    private void handleReplyConfig(MarketingDto marketingDto, MarketingGroupDto marketingGroupDto,
                                   CurrentUserInfo currentUserInfo) {

        if (marketingDto.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            AddFriendConfigDto addFriendConfigDto = marketingGroupDto.getAddFriendWelcome();
            if (addFriendConfigDto.getId() != null && addFriendConfigDto.getIsDeleted() == 1) {
                LogicAddFriendReplyConfig friendReplyConfig = friendReplyConfigMapper.selectByPrimaryKey(addFriendConfigDto.getId());
                // The config id from the client leads to its auto reply. If either one is missing,
                // only a warning is logged and nothing is deleted.
                LogicAutoReply autoReply = friendReplyConfig == null ? null : autoReplyMapper.selectByPrimaryKey(friendReplyConfig.getReplyId());
                if (autoReply != null ) {
                    Long autoReplyId = autoReply.getId();
                    autoReply.setIsDeleted(1);
                    autoReplyMapper.updateByPrimaryKey(autoReply);
                    friendReplyConfigMapper.deleteFriendReplyConfig(autoReplyId, currentUserInfo.getId());
                    friendReplyLabelMapper.deleteFriendReplyLabel(autoReplyId, currentUserInfo.getId());
                } else {
                    log.warn("logicAutoReplyId is not exist, id=" + addFriendConfigDto.getId());
                }
            } else {
                handleFriendReplyConfig(marketingDto, marketingGroupDto, currentUserInfo);
                handleSendChatRoomCardConfig(marketingDto, marketingGroupDto, currentUserInfo);
            }
        } else {//入群
            JoinChatRoomWelcomeDto joinChatRoomWelcomeDto = marketingGroupDto.getJoinChatRoomWelcome();
            if (joinChatRoomWelcomeDto == null) {
                //删除活动分组加好友和进群相关的自动回复信息
                autoReplyMapper.deleteByPlan(marketingDto.getId(), marketingGroupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
                joinGroupReplyConfigMapper.deleteByPlanOfReplyType(marketingDto.getId(), marketingGroupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
            } else {
                handleJoinGroupConfig(marketingDto, marketingGroupDto, currentUserInfo);
            }
        }
    }

    /**
     * With the card on, hand-picked rooms follow isUseSelectChatRoom, the create config is stored,
     * and the join welcome is upserted or, when absent, its replies are deleted. With the card
     * off, hand-picked rooms are cleared and the config is still stored, keeping the flags. The
     * group's join-group replies are deleted in that case.
     */
    private void handleSendChatRoomCardConfig(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        //保存群卡片配置，如果有群卡片的是否使用就绪群，如果使用就选择群
        if (groupDto.getIsConfigChatRoomCard()) {
            List<SelectChatRoomGroupDto> selectChatRooms = groupDto.getSelectChatRoom();
            if (groupDto.getIsUseSelectChatRoom()) {
                handleSelectChatRoomConfig(marketingDto, groupDto, selectChatRooms, currentUserInfo);
            } else {
                //传空list用于删除已经选择的
                handleSelectChatRoomConfig(marketingDto, groupDto, Lists.newArrayList(), currentUserInfo);
            }
            String jsonConfig = buildCreateChatRoomConfigStr(groupDto);
            handleGroupConfig(marketingDto.getId(), groupDto.getId(), MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue(),
                    jsonConfig, currentUserInfo);
            JoinChatRoomWelcomeDto joinChatRoomWelcomeDto = groupDto.getJoinChatRoomWelcome();
            if (joinChatRoomWelcomeDto == null) {
                //删除活动分组加好友和进群相关的自动回复信息
                autoReplyMapper.deleteByPlan(marketingDto.getId(), groupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
                joinGroupReplyConfigMapper.deleteByPlanOfReplyType(marketingDto.getId(), groupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
            } else {
                handleJoinGroupConfig(marketingDto, groupDto, currentUserInfo);
            }
        } else {
            List<SelectChatRoomGroupDto> selectChatRooms = Lists.newArrayList();
            //传空list用于删除已经选择的
            handleSelectChatRoomConfig(marketingDto, groupDto, selectChatRooms, currentUserInfo);
            String jsonConfig = buildCreateChatRoomConfigStr(groupDto);
            handleGroupConfig(marketingDto.getId(), groupDto.getId(), MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue(),
                    jsonConfig, currentUserInfo);
            autoReplyMapper.deleteByPlan(marketingDto.getId(), groupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
            joinGroupReplyConfigMapper.deleteByPlanOfReplyType(marketingDto.getId(), groupDto.getId(),
                    AutoReplyType.JOIN_GROUP.getValue(), currentUserInfo.getId());
        }
    }

    /**
     * 插入自动回复记录
     * @param planId
     * @param groupId
     * @param replyType
     * @param planType
     * @param message
     * @param currentUserInfo
     * @return
     */
    private Long saveAutoReply(Long planId, Long groupId, Integer replyType, Integer planType, String message, CurrentUserInfo currentUserInfo) {
        // Any active reply of the same plan, group and type is deleted first, which keeps at most
        // one active reply per plan, group and type.
        if (queryAutoReply(planId, groupId, replyType) != null) {
            autoReplyMapper.deleteByPlan(planId, groupId, replyType, currentUserInfo.getId());
        }
        LogicAutoReply autoReply = new LogicAutoReply();
        autoReply.setBizId(currentUserInfo.getBizId());
        autoReply.setCorpId(currentUserInfo.getCorpId());
        autoReply.setReplyType(replyType);
        autoReply.setPlanType(planType);
        autoReply.setPlanId(planId);
        autoReply.setPlanGroupId(groupId);
        autoReply.setCreateBy(currentUserInfo.getId());
        autoReply.setUpdateBy(currentUserInfo.getId());
        autoReply.setCreateTime(new Date());
        autoReply.setUpdateTime(new Date());
        autoReply.setMessage(message);
        // The message JSON is stored together with its SHA1Utils digest.
        autoReply.setDigest(SHA1Utils.digest(message));
        autoReplyMapper.insertSelective(autoReply);
        // Relies on insertSelective filling the generated id. The caller's config row stores that
        // id as replyId.
        return autoReply.getId();
    }

    /**
     * 查询自动回复信息
     * @param planId
     * @param groupId
     * @param replyType
     * @return
     */
    private LogicAutoReply queryAutoReply(Long planId, Long groupId, Integer replyType) {
        // Returns the first active reply for the plan, group and reply type, or null. When several
        // match, list order decides which one is returned.
        LogicAutoReply autoReply = new LogicAutoReply();
        autoReply.setPlanId(planId);
        autoReply.setReplyType(replyType);
        autoReply.setPlanGroupId(groupId);
        autoReply.setIsDeleted(0);
        List<LogicAutoReply> list = autoReplyMapper.select(autoReply);
        if (CollectionUtils.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * A welcome without id creates a new auto reply, replacing any active one of the group, plus
     * its friend config and labels. A welcome with id updates an active config and its reply's
     * message; a missing or deleted config is ignored. Labels are synced only when the list is
     * non-null, so null keeps the stored labels while an empty list removes them all.
     */
    private void handleFriendReplyConfig(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        LogicAddFriendReplyConfig friendReplyConfig = new LogicAddFriendReplyConfig();
        AddFriendConfigDto friendConfigDto = groupDto.getAddFriendWelcome();
        if (friendConfigDto.getId() == null) {
            Long replyId = saveAutoReply(marketingDto.getId(), groupDto.getId(), AutoReplyType.ADD_FRIEND.getValue(),
                    marketingDto.getType(), JacksonUtil.obj2Str(friendConfigDto.getMessageList()), currentUserInfo);
            friendReplyConfig.setBizId(currentUserInfo.getBizId());
            friendReplyConfig.setCorpId(currentUserInfo.getCorpId());
            friendReplyConfig.setReplyId(replyId);
            friendReplyConfig.setDelayOnAcceptFriend(friendConfigDto.getDelayOnAcceptFriend());
            friendReplyConfig.setIsEnableFirstMsgReply(friendConfigDto.getIsEnableFirstMsgReply());
            friendReplyConfig.setDelayOnFirstMsg(friendConfigDto.getDelayOnFirstMsg());
            friendReplyConfig.setIsEnableFirstMsgLabel(friendConfigDto.getIsEnableFirstMsgLabel());
            friendReplyConfig.setCreateBy(currentUserInfo.getId());
            friendReplyConfig.setUpdateBy(currentUserInfo.getId());
            friendReplyConfig.setCreateTime(new Date());
            friendReplyConfig.setUpdateTime(new Date());
            friendReplyConfigMapper.insertSelective(friendReplyConfig);
            if (friendConfigDto.getLabels() != null) {
                handleFriendReplyLabel(replyId, friendReplyConfig.getId(), friendConfigDto.getLabels(), currentUserInfo);
            }
        } else {

            friendReplyConfig = friendReplyConfigMapper.selectByPrimaryKey(friendConfigDto.getId());
            if (friendReplyConfig != null && friendReplyConfig.getIsDeleted() == 0) {
                // The reply is loaded within the caller's bizId and corpId.
                LogicAutoReply autoReply = autoReplyMapper.selectById(currentUserInfo.getBizId(),
                        currentUserInfo.getCorpId(), friendReplyConfig.getReplyId());
                autoReply.setMessage(JacksonUtil.obj2Str(friendConfigDto.getMessageList()));
                autoReply.setUpdateBy(currentUserInfo.getId());
                autoReply.setUpdateTime(new Date());
                autoReplyMapper.updateByPrimaryKey(autoReply);

                friendReplyConfig.setDelayOnAcceptFriend(friendConfigDto.getDelayOnAcceptFriend());
                friendReplyConfig.setIsEnableFirstMsgReply(friendConfigDto.getIsEnableFirstMsgReply());
                friendReplyConfig.setDelayOnFirstMsg(friendConfigDto.getDelayOnFirstMsg());
                friendReplyConfig.setIsEnableFirstMsgLabel(friendConfigDto.getIsEnableFirstMsgLabel());
                friendReplyConfig.setUpdateBy(currentUserInfo.getId());
                friendReplyConfig.setUpdateTime(new Date());
                friendReplyConfigMapper.updateByPrimaryKey(friendReplyConfig);
                if (friendConfigDto.getLabels() != null) {
                    handleFriendReplyLabel(autoReply.getId(), friendReplyConfig.getId(), friendConfigDto.getLabels(), currentUserInfo);
                }
            }
        }
    }

    /**
     * Reconciles labels for one reply and config pair. New ids are batch-inserted. Stored ids
     * missing from labels are soft-deleted by row id through batchUpdateDelStatus. Matched ids are
     * left as they are.
     */
    private void handleFriendReplyLabel(Long replyId, Long configId, List<String> labels, CurrentUserInfo currentUserInfo) {
        LogicAddFriendReplyLabel addFriendReplyLabel = new LogicAddFriendReplyLabel();
        addFriendReplyLabel.setReplyId(replyId);
        addFriendReplyLabel.setConfigId(configId);
        addFriendReplyLabel.setIsDeleted(0);
        List<LogicAddFriendReplyLabel> friendReplyLabels = friendReplyLabelMapper.select(addFriendReplyLabel);
        Map<String, LogicAddFriendReplyLabel> replyLabelMap = new HashMap<>();
        if (friendReplyLabels != null) {
            friendReplyLabels.forEach(item -> {
                replyLabelMap.put(item.getLabelId(), item);
            });
        }
        List<LogicAddFriendReplyLabel> needAddList = new ArrayList<>();
        List<Long> needDeleteList = new ArrayList<>();
        for (String labelId : labels) {
            if (!replyLabelMap.containsKey(labelId)) {
                LogicAddFriendReplyLabel replyLabel = new LogicAddFriendReplyLabel();
                replyLabel.setBizId(currentUserInfo.getBizId());
                replyLabel.setCorpId(currentUserInfo.getCorpId());
                replyLabel.setReplyId(replyId);
                replyLabel.setConfigId(configId);
                replyLabel.setLabelId(labelId);
                replyLabel.setCreateBy(currentUserInfo.getId());
                replyLabel.setUpdateBy(currentUserInfo.getId());
                replyLabel.setCreateTime(new Date());
                replyLabel.setUpdateTime(new Date());
                needAddList.add(replyLabel);
            } else {
                replyLabelMap.remove(labelId);
            }
        }
        replyLabelMap.forEach((key, value) -> {
            needDeleteList.add(value.getId());
        });
        if (needAddList.size() > 0) {
            log.info("handleFriendReplyLabel - needAddList: size {}", needAddList.size());
            friendReplyLabelMapper.batchInsert(needAddList);
        }
        if (needDeleteList.size() > 0) {
            log.info("handleFriendReplyLabel - needDeleteList: size {}", needDeleteList.size());
            friendReplyLabelMapper.batchUpdateDelStatus(needDeleteList, currentUserInfo.getId());
        }
    }

    /**
     * Mirrors handleFriendReplyConfig for join-group replies. No id creates the reply and its
     * config. An id updates the message and the interval and mention settings of an active config,
     * and a missing or deleted config is ignored.
     */
    private void handleJoinGroupConfig(MarketingDto marketingDto, MarketingGroupDto groupDto, CurrentUserInfo currentUserInfo) {
        JoinChatRoomWelcomeDto joinChatRoomWelcomeDto = groupDto.getJoinChatRoomWelcome();
        if (joinChatRoomWelcomeDto.getId() == null) {
            Long replyId = saveAutoReply(marketingDto.getId(), groupDto.getId(), AutoReplyType.JOIN_GROUP.getValue(),
                    marketingDto.getType(), JacksonUtil.obj2Str(joinChatRoomWelcomeDto.getMessageList()), currentUserInfo);
            LogicJoinGroupReplyConfig joinGroupReplyConfig = new LogicJoinGroupReplyConfig();
            joinGroupReplyConfig.setBizId(currentUserInfo.getBizId());
            joinGroupReplyConfig.setCorpId(currentUserInfo.getCorpId());
            joinGroupReplyConfig.setReplyId(replyId);
            joinGroupReplyConfig.setTimeIntervalMin(joinChatRoomWelcomeDto.getTimeIntervalMin());
            joinGroupReplyConfig.setTimeIntervalMax(joinChatRoomWelcomeDto.getTimeIntervalMax());
            joinGroupReplyConfig.setMemberInterval(joinChatRoomWelcomeDto.getMemberInterval());
            joinGroupReplyConfig.setIsAtMember(joinChatRoomWelcomeDto.getIsAtMember());
            joinGroupReplyConfig.setCreateBy(currentUserInfo.getId());
            joinGroupReplyConfig.setUpdateBy(currentUserInfo.getId());
            joinGroupReplyConfig.setCreateTime(new Date());
            joinGroupReplyConfig.setUpdateTime(new Date());
            joinGroupReplyConfigMapper.insertSelective(joinGroupReplyConfig);
        } else {

            LogicJoinGroupReplyConfig joinGroupReplyConfig = joinGroupReplyConfigMapper.selectByPrimaryKey(joinChatRoomWelcomeDto.getId());
            if (joinGroupReplyConfig != null && joinGroupReplyConfig.getIsDeleted() == 0) {
                LogicAutoReply autoReply = autoReplyMapper.selectByPrimaryKey(joinGroupReplyConfig.getReplyId());
                autoReply.setMessage(JacksonUtil.obj2Str(joinChatRoomWelcomeDto.getMessageList()));
                autoReply.setUpdateBy(currentUserInfo.getId());
                autoReply.setUpdateTime(new Date());
                autoReplyMapper.updateByPrimaryKey(autoReply);

                joinGroupReplyConfig.setTimeIntervalMin(joinChatRoomWelcomeDto.getTimeIntervalMin());
                joinGroupReplyConfig.setTimeIntervalMax(joinChatRoomWelcomeDto.getTimeIntervalMax());
                joinGroupReplyConfig.setMemberInterval(joinChatRoomWelcomeDto.getMemberInterval());
                joinGroupReplyConfig.setIsAtMember(joinChatRoomWelcomeDto.getIsAtMember());
                joinGroupReplyConfig.setUpdateBy(currentUserInfo.getId());
                joinGroupReplyConfig.setUpdateTime(new Date());
                joinGroupReplyConfigMapper.updateByPrimaryKey(joinGroupReplyConfig);
            }
        }
    }

    /**
     * Encodes the id together with the plan type, then fills urlFormat in the order encoded id,
     * type, code. Example: format "%s-%s-%s" with encoded id E, type 2 and code C yields "E-2-C".
     */
    private String getActivityLink(String urlFormat, Long id, Integer type, String code) {
        String idStr = MarketingUtil.encodeMarketingPlanId(id, type);
        return String.format(urlFormat, idStr, type, code);
    }

    /**
     * Maps group names to ids of non-deleted groups, and this map is built even when there are no
     * configs. Names are the keys, so with two groups of the same name the later one wins. Each
     * config is then created, updated or deleted through the group-send service.
     */
    private void handleMassSendMsg(MarketingDto marketingDto, List<MassSendMsgConfigDto> massSendMsgConfigDtos) {
        List<MarketingGroupDto> groups = marketingDto.getGroups();
        Long planId = marketingDto.getId();
        Map<String, String> groupMap = new HashMap<>();
        groups.forEach(item -> {
            if (item.getIsDeleted() == 0) {
                groupMap.put(item.getName(), item.getId().toString());
            }
        });
        if (CollectionUtils.isEmpty(massSendMsgConfigDtos)) {
            return;
        }
        for (MassSendMsgConfigDto massSendMsgConfigDto : massSendMsgConfigDtos) {
            //修改和新增合并到一个
            if (massSendMsgConfigDto.getId() == null || massSendMsgConfigDto.getIsDeleted() == 0) {
                // A config without id comes here whatever its isDeleted flag. A config with id
                // comes here only when isDeleted is 0.
                AddOrModReq addOrModReq = new AddOrModReq();
                addOrModReq.setTaskId(massSendMsgConfigDto.getId());
                addOrModReq.setFkType(marketingDto.getType());
                addOrModReq.setTaskName(marketingDto.getName());
                addOrModReq.setFkTaskId(planId);
                // Every task from this path uses send type 1 and takes the plan name as its task
                // name.
                addOrModReq.setSendType(1);
                addOrModReq.setSendTime(massSendMsgConfigDto.getSendTime());
                addOrModReq.setPeopleCountReach(massSendMsgConfigDto.getPeopleCountReach());
                List<AutoReplyMessageDto> messageDtoList = massSendMsgConfigDto.getContent();
                // cards are excluded from the bean copy and rebuilt by transferCards with only
                // contactId and weworkId.
                List<UniformMsgDto> uniformMsgDtoList = BeanUtil.convertToList(messageDtoList ,UniformMsgDto.class ,"cards");
                //转换contactCard信息
                transferCards(uniformMsgDtoList, messageDtoList);
                addOrModReq.setContent(uniformMsgDtoList);
                List<String> selectGroupList = Lists.newArrayList();
                // Selected groups arrive as names and are turned into id strings, and names not in
                // the map are dropped. Example: map {A→"5", B→"7"} and selection [B, X] gives
                // ["7"].
                if (massSendMsgConfigDto.getSelectedGroup() != null) {
                    //转换群id和群名称
                    massSendMsgConfigDto.getSelectedGroup().forEach(str -> {
                        if (StringUtils.isNotBlank(groupMap.get(str))) {
                            selectGroupList.add(groupMap.get(str));
                        }
                    });
                }
                MassSendCondition massSendCondition = new MassSendCondition();
                massSendCondition.setType(marketingDto.getType());
                massSendCondition.setSelectedGroup(selectGroupList);
                // Type 1 keeps the friend-pass window and other types the create-group window.
                // setMassMsgConfigInfo reads them back the same way.
                if (marketingDto.getType() == 1) {
                    massSendCondition.setFriendPassStartTime(massSendMsgConfigDto.getFriendPassStartTime());
                    massSendCondition.setFriendPassEndTime(massSendMsgConfigDto.getFriendPassEndTime());
                } else {
                    massSendCondition.setCreateGroupStartTime(massSendMsgConfigDto.getCreateGroupStartTime());
                    massSendCondition.setCreateGroupEndTime(massSendMsgConfigDto.getCreateGroupEndTime());
                }

                addOrModReq.setCondition(JacksonUtil.obj2Str(massSendCondition));
                if (massSendMsgConfigDto.getId() != null) {
                    MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(massSendMsgConfigDto.getId());
                    // When validateTaskStatus throws for the existing task, this config is skipped
                    // without an error and the loop moves to the next one.
                    try {
                        groupSendService.validateTaskStatus(addOrModReq, task);
                    } catch (Exception e) {
                        continue;
                    }
                    groupSendService.addOrModGroupSend(addOrModReq);
                } else {
                    groupSendService.addOrModGroupSend(addOrModReq);
                }
            } else if (massSendMsgConfigDto.getIsDeleted() == 1) {
                // Deletion needs the config's id. The task is removed through the group-send
                // service.
                IdReq idReq = new IdReq();
                idReq.setId(massSendMsgConfigDto.getId());
                groupSendService.deleteTask(idReq);
            }
        }
    }

    /**
     * Copies cards by index, so it relies on uniformMsgDtoList and messageDtoList having the same
     * length and order, as convertToList produces from messageDtoList. Each rebuilt card keeps
     * only contactId and weworkId.
     */
    private void transferCards(List<UniformMsgDto> uniformMsgDtoList, List<AutoReplyMessageDto> messageDtoList) {
        for (int i = 0; i < uniformMsgDtoList.size(); i++) {
            List<BcardDto> cards = messageDtoList.get(i).getCards();
            if (CollectionUtils.isEmpty(cards)) {
                continue;
            } else {
                List<BcardDto> cardDtos = Lists.newArrayList();
                for (BcardDto bcardDto : cards) {
                    BcardDto cardDto = new BcardDto();
                    cardDto.setContactId(bcardDto.getContactId());
                    cardDto.setWeworkId(bcardDto.getWeworkId());
                    cardDtos.add(cardDto);
                }
                uniformMsgDtoList.get(i).setCards(cardDtos);
            }
        }
    }

    /**
     * Returns the active (isDeleted 0) groups of a plan. detail and handleOpenPlanCheck both use
     * it.
     */
    private List<MarketingPlanGroup> getPlanGroupList(Long planId) {
        MarketingPlanGroup marketingPlanGroup = new MarketingPlanGroup();
        marketingPlanGroup.setPlanId(planId);
        marketingPlanGroup.setIsDeleted(0);
        List<MarketingPlanGroup> planGroups = marketingPlanGroupMapper.select(marketingPlanGroup);
        return planGroups;
    }

    /**
     * Runs before a plan is enabled. It returns null to allow enabling, or a message that stops
     * it. A missing plan, or one already enabled, passes at once.
     */
    private String handleOpenPlanCheck(Long planId, Boolean isConfirm) {
        MarketingPlan marketingPlan = marketingPlanMapper.selectByPrimaryKey(planId);
        if (marketingPlan == null || marketingPlan.getIsEnabled() == 1) {
            return null;
        }
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Long bizId = currentUserInfo.getBizId();

        //查询分组
        List<MarketingPlanGroup> planGroups = getPlanGroupList(planId);
        //再校验机器人列表,获取该活动的所有的唯一的机器人列表
        List<MarketingPlanGroupWeworkId> weworkIdList = groupWeworkIdMapper.queryWeworkListByPlan(planId);
        // The account list covers all groups of the plan. With no accounts, the conflict step is
        // skipped and the per-group check below sees an empty list.
        if (CollectionUtils.isNotEmpty(weworkIdList)) {
            List<String> weworkIds = weworkIdList.stream().map(planWeworkId ->
                    planWeworkId.getWeworkId()).collect(Collectors.toList());

            // Any positive count for an account is treated as a conflict.
            Map<String, Integer> queryMap = groupWeworkIdMapper.countWeworkUseByPlan(weworkIds, planId, marketingPlan.getBizId());
            //key是weworkId , value 是使用数量
            List<String> needDeletedWework = Lists.newArrayList();
            // The message is always built in full, but it is returned only when at least one
            // account conflicts.
            final StringBuilder errorMsg = new StringBuilder("活动中: ");
            queryMap.forEach((key, value) -> {
                if (value > 0) {
                    needDeletedWework.add(key);
                    String nickname = weworkAccountMapper.queryWeworkNickname(key);
                    String planName = groupWeworkIdMapper.queryPlanNameUseBy(key, planId, bizId);
                    errorMsg.append("成员(");
                    errorMsg.append(nickname);
                    errorMsg.append(")关联了活动(");
                    errorMsg.append(planName);
                    errorMsg.append(") ");
                }
            });
            errorMsg.append("，继续启用，成员即将从当前禁用的活码中移除");
            //有删除的成员
            if (CollectionUtils.isNotEmpty(needDeletedWework)) {
                // Without confirmation, the conflict list is returned and nothing changes. With
                // confirmation, the conflicting accounts are removed from this plan and the list
                // is reloaded, so the group check below sees the reduced set.
                if (!isConfirm) {
                    return errorMsg.toString();
                }
                groupWeworkIdMapper.updateDisablePlanWework(planId, needDeletedWework, currentUserInfo.getId());
            }
            //当前的活码启用后，修改了成员需要重新查询
            if (CollectionUtils.isNotEmpty(needDeletedWework)) {
                weworkIdList = groupWeworkIdMapper.queryWeworkListByPlan(planId);
            }
        }
        //检验选择分组是否为空
        StringBuilder groupNames = new StringBuilder(); //分组名称
        // Only WEWORK_DYNAMIC_QRCODE plans require every group to keep at least one account.
        // Example: group G1 with two accounts and G2 with none returns a message naming "G2;".
        if (marketingPlan.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            Multimap<Long, MarketingPlanGroupWeworkId> multimap = ArrayListMultimap.create();
            for (MarketingPlanGroupWeworkId planGroupWeworkId : weworkIdList) {
                Long key = planGroupWeworkId.getPlanGroupId();
                multimap.put(key, planGroupWeworkId);
            }
            for(MarketingPlanGroup group : planGroups) {
                if (CollectionUtils.isEmpty(multimap.get(group.getId()))) {
                    groupNames.append(group.getName());
                    groupNames.append(";");
                }
            }
            if (StringUtils.isNotBlank(groupNames.toString())) {
                return "活动中:" + groupNames.toString() + "分组成员为空，请补充完整后再来开启";
            }
        }
        //校验选择的群列表
        List<MarketChatRoom> chatRoomList = marketChatRoomMapper.queryChatRoomListPlanSelect(planId, null);
        List<String> curPlanChatRoom = Lists.newArrayList();
        // Selected chat rooms go through the same conflict-and-confirm step as the accounts above,
        // with their own message and release call.
        if (CollectionUtils.isNotEmpty(chatRoomList)) {
            curPlanChatRoom = chatRoomList.stream().map(item ->
                    item.getChatRoomId()).collect(Collectors.toList());

            Map<String, Integer> queryMap = marketChatRoomMapper.countChatRoomUseByPlan(curPlanChatRoom, planId, bizId);
            //key是chatRoomId , value 是使用数量
            List<String> needDelChatRoom = Lists.newArrayList();
            final StringBuilder errorMsg = new StringBuilder("活动中选择的群：");
            queryMap.forEach((key, value) -> {
                if (value > 0) {
                    needDelChatRoom.add(key);
                    WeworkChatRoom chatRoom = weworkChatRoomMapper.queryChatRoomByChatRoomId(bizId, key);
                    String planName = marketChatRoomMapper.queryPlanNameUseBy(key, planId, bizId);
                    errorMsg.append("群（");
                    errorMsg.append(chatRoom.getNickname());
                    errorMsg.append(")关联活动(");
                    errorMsg.append(planName);
                    errorMsg.append(") ");
                }
            });

            //有需要移除的群
            if (CollectionUtils.isNotEmpty(needDelChatRoom)) {
                // Nothing is released unless isConfirm is true. When it is, the room list is
                // reloaded for the check below.
                if (!isConfirm) {
                    return errorMsg.toString();
                }
                marketChatRoomMapper.disableChatRoomOfPlan(planId, needDelChatRoom, currentUserInfo.getId());

            }
            if (CollectionUtils.isNotEmpty(needDelChatRoom)) {
                chatRoomList = marketChatRoomMapper.queryChatRoomListPlanSelect(planId, null);
            }
        }
        //判断分组是否已选择了群
        Multimap<Long, MarketChatRoom> multimap = ArrayListMultimap.create();
        // Rooms are bucketed by group id for the per-group check that follows.
        for (MarketChatRoom marketChatRoom : chatRoomList) {
            Long key = marketChatRoom.getPlanGroupId();
            multimap.put(key, marketChatRoom);
            curPlanChatRoom.add(marketChatRoom.getChatRoomId());
        }
        groupNames = new StringBuilder();
        for (MarketingPlanGroup group : planGroups) {
            // A group with no create-chat-room config is not checked. A group whose config has
            // isUseSelectChatRoom on but no chat room left is named in the returned message. A
            // config that fails to parse is logged and its group passes.
            String config = queryPlanConfigJson(planId, group.getId(), MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue());
            if (StringUtils.isBlank(config)) {
                continue;
            }
            ConfigChatRoomDto configChatRoomDto = null;
            try {
                configChatRoomDto = JacksonUtil.str2Obj(config, ConfigChatRoomDto.class);
                if (CollectionUtils.isEmpty(multimap.get(group.getId())) && configChatRoomDto.getIsUseSelectChatRoom()) {
                    groupNames.append(group.getName());
                    groupNames.append(";");
                }
            } catch (IOException e){
                log.error("handleOpenPlanCheck error: {}", e.getStackTrace());
            }

        }
        if (StringUtils.isNotBlank(groupNames.toString())) {
            return "活动中: " + groupNames.toString() + "分组选择的群为空，请补充完整后再来开启";
        }
        return null;
    }

    /**
     * 校验更新群和wework活动的时候
     * 活动选择了，其他活动不能在选择了
     * @param marketingDto
     * @param currentUserInfo
     */
    private void checkPlanParamsByUse(MarketingDto marketingDto, CurrentUserInfo currentUserInfo) {
        // Gathers account ids and flattened chat room ids from every group in the request,
        // including groups flagged for deletion, then rejects the request when any of them counts
        // as used. Accounts are checked only for WEWORK_DYNAMIC_QRCODE plans; chat rooms are
        // checked for both types. On add, the plan id is still null at this point.
        List<MarketingGroupDto> groupDtos = marketingDto.getGroups();
        List<String> weworkList = new ArrayList<>();
        List<String> chatRoomList = new ArrayList<>();
        for (MarketingGroupDto groupDto : groupDtos) {
            List<String> selectWework = groupDto.getWeworkIds();
            if (CollectionUtils.isNotEmpty(groupDto.getWeworkIds())) {
                weworkList.addAll(selectWework);
            }
            if (CollectionUtils.isNotEmpty(groupDto.getSelectChatRoom())) {
                List<String> chatRoomIds = groupDto.getSelectChatRoom()
                        .stream()
                        .flatMap(chatRoomGroup -> chatRoomGroup.getChatRoomIds().stream())
                        .collect(Collectors.toList());

                chatRoomList.addAll(chatRoomIds);
            }
        }
        if (marketingDto.getType() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            checkWeworkUseByPlan(weworkList, marketingDto.getId(), currentUserInfo.getBizId());
        }
        checkChatRoomUseByPlan(chatRoomList, marketingDto.getId(), currentUserInfo.getBizId());
    }

    /**
     * Throws BusinessException naming the account's nickname and the plan using it, at the first
     * positive count met while iterating the map. An empty list skips the query.
     */
    private void checkWeworkUseByPlan(List<String> weworkIdList, Long planId, Long bizId) {
        if (CollectionUtils.isEmpty(weworkIdList)) {
            return;
        }
        Map<String, Integer> queryMap = groupWeworkIdMapper.countWeworkUseByPlan(weworkIdList, planId, bizId);
        queryMap.forEach((key, value) -> {
            if (value > 0) {
                WeworkAccount weworkAccount = weworkAccountMapper.selectByWeworkId(key);
                String planName = groupWeworkIdMapper.queryPlanNameUseBy(key, planId, bizId);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "成员" + weworkAccount.getNickname() + "在活动: " + planName + "中被选择");
            }
        });
    }

    /**
     * Same check as checkWeworkUseByPlan, for chat rooms; the message names the room's nickname
     * and the plan using it.
     */
    private void checkChatRoomUseByPlan(List<String> chatRoomIdList, Long planId, Long bizId) {
        if (CollectionUtils.isEmpty(chatRoomIdList)) {
            return;
        }
        Map<String, Integer> queryMap = marketChatRoomMapper.countChatRoomUseByPlan(chatRoomIdList, planId, bizId);
        queryMap.forEach((key, value) -> {
            if (value > 0) {
                WeworkChatRoom chatRoom = weworkChatRoomMapper.queryChatRoomByChatRoomId(bizId, key);
                String planName = marketChatRoomMapper.queryPlanNameUseBy(key, planId, bizId);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "群：" + chatRoom.getNickname() + "在活动: " + planName + "中已经被选择");
            }
        });
    }
    /**
     * Returns the active send tasks whose fkType and fkTaskId match the plan type and id. del uses
     * it to remove them.
     */
    private List<MessageGroupSendTask> getMessageTaskList(Long plalnId, Integer type) {
        MessageGroupSendTask task = new MessageGroupSendTask();
        task.setFkType(type);
        task.setFkTaskId(plalnId);
        task.setIsDeleted(0);
        List<MessageGroupSendTask> taskList = groupSendTaskMapper.select(task);
        return taskList;
    }


}
