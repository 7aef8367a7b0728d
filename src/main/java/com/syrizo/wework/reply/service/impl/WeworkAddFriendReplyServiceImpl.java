/*
 * Stores and edits add-friend auto-reply settings for members of the logged-in user's merchant and
 * corp. The settings are spread over linked rows: a reply row (message string, digest, enabled
 * flag), a config row (delays and first-message flags), label rows, and a relation row tying the
 * reply to the member's weworkId. enable, batchAdd and mod all write; detail reads the rows back
 * into one response. New rows are inserted in a fixed order: reply, then config carrying the reply
 * id, then labels carrying both ids, then the relation. That order matters because each child row
 * stores ids taken from the rows inserted before it.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.wework.dal.reply.dto.ReplyIdDto;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyConfig;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyLabel;
import com.syrizo.wework.dal.reply.entity.LogicAutoReply;
import com.syrizo.wework.dal.reply.entity.LogicReplyWeworkId;
import com.syrizo.wework.dal.reply.mapper.LogicAddFriendReplyConfigMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAddFriendReplyLabelMapper;
import com.syrizo.wework.dal.reply.mapper.LogicAutoReplyMapper;
import com.syrizo.wework.dal.reply.mapper.LogicReplyWeworkIdMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkLabelMapper;
import com.syrizo.wework.dto.common.dto.LabelIdAndNameDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.dto.reply.RobotToRoomDto;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.dto.common.enums.AutoReplyType;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.SHA1Utils;
import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.ReplyAddOrModReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyDetailResp;
import com.syrizo.wework.reply.service.ReplyMessageDtoService;
import com.syrizo.wework.reply.service.WeworkAddFriendReplyService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 加好友回复服务Impl
 */
@Service
public class WeworkAddFriendReplyServiceImpl implements WeworkAddFriendReplyService {

    private static final Logger log = LoggerFactory.getLogger(WeworkAddFriendReplyServiceImpl.class);
    @Autowired
    private LogicAutoReplyMapper logicAutoReplyMapper;
    @Autowired
    private LogicAddFriendReplyConfigMapper logicAddFriendReplyConfigMapper;
    @Autowired
    private LogicAddFriendReplyLabelMapper logicAddFriendReplyLabelMapper;
    @Autowired
    private LogicReplyWeworkIdMapper logicReplyWeworkIdMapper;
    @Autowired
    private WeworkLabelMapper weworkLabelMapper;

    /**
     * Turns message DTO lists into the stored message string and parses that string back into DTOs
     * for detail.
     */
    @Autowired
    private ReplyMessageDtoService replyMessageDtoService;

    //默认延迟时间
    private static final int delayOnAcceptFriend = 3;
    //是否启动首次消息回复
    private static final int isEnableFirstMsgReply = 0;
    //首次消息回复延迟时间
    private static final int delayOnFirstMsg = 3;
    //是否启用首次消息打标
    private static final int isEnableFirstMsgLabel = 0;


    /**
     * Sets the enabled flag for one member's reply. If the member has no reply yet, it creates the
     * full set of rows with defaults instead. The defaults are delay 3, first-message reply 0,
     * first-message delay 3, first-message label 0, an empty message list and no labels. It runs
     * in one transaction, so a failure in any insert rolls back the others.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enable(EnableConfigReqDto req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("enable addFriendAccept:{}, operatorId:{}", req, currentUser.getId());
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkId()), "没有选择成员");
        req.validate();
        String weworkId = req.getWeworkId();
        // The lookup is scoped to the current user's bizId and corpId, so the same weworkId under
        // another merchant is never matched.
        LogicAutoReply reply = select(currentUser, weworkId);
        if (Objects.nonNull(reply)) {
            reply.setIsEnabled(req.getIsEnabled());
            reply.setUpdateBy(currentUser.getId());
            reply.setUpdateTime(new Date());
            logicAutoReplyMapper.updateByPrimaryKeySelective(reply);
        } else {
            // buildReply reads the enabled flag from a map keyed by weworkId. Putting the
            // requested value under this member's id makes the new row start with it instead of
            // the default 0.
            Map<String, Integer> map = Maps.newHashMap();
            map.put(req.getWeworkId(), req.getIsEnabled());
            addOne(currentUser, req.getWeworkId(), delayOnAcceptFriend,
                    isEnableFirstMsgReply, delayOnFirstMsg, isEnableFirstMsgLabel, Lists.newArrayList(), Sets.newHashSet(), map);
        }
    }

    /**
     * Replaces the add-friend reply settings of every selected member with one shared
     * configuration. Any existing rows for those members are flagged first, then new reply,
     * config, label and relation rows are inserted in batches. Everything runs in one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void batchAdd(ReplyAddOrModReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("batch add ReplyConfig:{}, operatorId:{}", req, currentUser.getId());
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(req.getWeworkIds()), "没有选择成员");
        req.validate();
        Set<String> weworkIds = req.getWeworkIds();
        // The enabled flags are read before batchDelWeworkIds flags the old rows, so the new rows
        // keep each member's previous on/off state. A member with no earlier row gets 0 through
        // getOrDefault in buildReply.
        Map<String, Integer> enabledMap = logicAutoReplyMapper.queryAddFriendReplyEnabled(weworkIds, currentUser.getBizId(), currentUser.getCorpId());
        Set<String> weworkIdsHaveReply = logicAutoReplyMapper.selectConfigReplyByWeworkIds(currentUser.getBizId(), currentUser.getCorpId(), weworkIds);
        batchDelWeworkIds(weworkIdsHaveReply, currentUser.getBizId(), currentUser.getCorpId(), currentUser.getId());
        // Each member gets its own message list, because group-card messages are narrowed to the
        // rooms configured for that member.
        Map<String, List<AutoReplyMessageDto>> map = handleReplyMessageList(req.getWeworkIds(), req.getMessageList());
        List<LogicAutoReply> replyList = Lists.newArrayList();
        for (String weworkId : weworkIds) {
            replyList.add(buildReply(currentUser, weworkId, map.get(weworkId), enabledMap));
        }
        // The loops below read getId() from these same reply objects after the batch insert, and
        // config rows are linked to replies through those ids.
        logicAutoReplyMapper.batchInsert(replyList);
        List<LogicAddFriendReplyConfig> replyConfigList = Lists.newArrayListWithExpectedSize(weworkIds.size());
        for (LogicAutoReply logicAutoReply : replyList) {
            LogicAddFriendReplyConfig replyConfig = buildReplyConfig(currentUser, logicAutoReply.getId(), req.getDelayOnAcceptFriend(),
                    req.getIsEnableFirstMsgReply(), req.getDelayOnFirstMsg(), req.getIsEnableFirstMsgLabel());
            replyConfigList.add(replyConfig);
        }
        logicAddFriendReplyConfigMapper.batchInsert(replyConfigList);

        List<Long> replyIds = replyList.stream().map(LogicAutoReply::getId).collect(Collectors.toList());
        List<Long> replyConfigIds = replyConfigList.stream().map(LogicAddFriendReplyConfig::getId).collect(Collectors.toList());
        // Labels are attempted when first-message labelling is 1, or when it is 0 and label ids
        // were given. If the flag is 1 but no labels were sent, batchInsertLabels returns at once.
        // Any other flag value skips labels entirely.
        if (req.getIsEnableFirstMsgLabel() == 1 || (req.getIsEnableFirstMsgLabel() == 0 && CollectionUtils.isNotEmpty(req.getLabelIds()))) {
            // replyIds and replyConfigIds were built in the same loop order, so index i of each
            // list refers to the same member's reply and config.
            batchInsertLabels(currentUser, replyIds, replyConfigIds, req.getLabelIds());
        }
        List<LogicReplyWeworkId> replyWeworkIds = Lists.newArrayListWithExpectedSize(weworkIds.size());
        // Copying the set iterates it in the same order as the earlier loop that filled replyList,
        // since the set is not changed in between. Because of this, replyList.get(i) and
        // weworkIdList.get(i) belong to the same member.
        List<String> weworkIdList = Lists.newArrayList(weworkIds);
        for (int i = 0; i < weworkIds.size(); i++) {
            LogicReplyWeworkId logicReplyWeworkId = buildReplyWeworkRelation(currentUser, replyList.get(i).getId(), weworkIdList.get(i));
            replyWeworkIds.add(logicReplyWeworkId);
        }
        logicReplyWeworkIdMapper.batchInsert(replyWeworkIds);
    }

    /**
     * Updates one member's settings in place when a reply exists. Otherwise it creates them from
     * the request, passing an empty enable map so the new reply starts disabled.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(ReplyAddOrModReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUser.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getCorpId()), "企业id为空");
        log.info("modReplyConfig:{}, operatorId:{}", req, currentUser.getId());
        Preconditions.checkArgument(StringUtils.isNotBlank(req.getWeworkId()), "没有选择成员");
        req.validate();
        LogicAutoReply reply = select(currentUser, req.getWeworkId());
        if (Objects.nonNull(reply)) {
            updateReply(reply, req, currentUser.getId());
            LogicAddFriendReplyConfig replyConfig = selectConfig(reply.getId());
            updateReplyConfig(replyConfig, req, currentUser.getId());
            // Labels are changed by difference, not by replacement. For example, with stored {a,b}
            // and requested {b,c}, label c is inserted and the row for a is flagged, while b is
            // left untouched.
            List<LogicAddFriendReplyLabel> replyLabels = selectLabels(reply.getId(), replyConfig.getId());
            Set<String> labelIds = req.getLabelIds();
            // A null or empty request set means every stored label ends up in delLabels and is
            // flagged.
            if (CollectionUtils.isEmpty(labelIds)) {
                labelIds = Sets.newHashSet();
            }
            Set<String> labels = replyLabels.stream().map(LogicAddFriendReplyLabel::getLabelId).collect(Collectors.toSet());
            Set<String> addLabels = Sets.difference(labelIds, labels);
            Set<String> delLabels = Sets.difference(labels, labelIds);
            // delLabels holds label ids, but the flag update needs row ids, so stored rows are
            // filtered by label id and mapped to their primary keys.
            Set<Long> ids = replyLabels.stream().filter(l -> delLabels.contains(l.getLabelId()))
                    .map(LogicAddFriendReplyLabel::getId).collect(Collectors.toSet());
            batchInsertLabels(currentUser, Lists.newArrayList(reply.getId()), Lists.newArrayList(replyConfig.getId()), addLabels);
            batchDeleteLabels(ids, currentUser.getId());
            // Refreshes the member relation row for this reply, since the relation itself does not
            // change when editing an existing reply.
            logicReplyWeworkIdMapper.updateWeworkIdTime(reply.getId(), req.getWeworkId(), currentUser.getId());
        } else {
            addOne(currentUser, req.getWeworkId(), req.getDelayOnAcceptFriend(),
                    req.getIsEnableFirstMsgReply(), req.getDelayOnFirstMsg(), req.getIsEnableFirstMsgLabel(), req.getMessageList(), req.getLabelIds(), Maps.newHashMap());
        }
    }

    /**
     * Creates all four rows for a single member in the required order. The reply id assigned by
     * insertSelective is read back through getId() for the config, labels and relation. Labels are
     * skipped when labelIds is empty.
     */
    private void addOne(CurrentUserInfo currentUser, String weworkId, Integer delayOnAcceptFriend, Integer isEnableFirstMsgReply,
                        Integer delayOnFirstMsg, Integer isEnableFirstMsgLabel, List<AutoReplyMessageDto> messageList,
                        Set<String> labelIds, Map<String, Integer> enableMap) {
        LogicAutoReply autoReply = buildReply(currentUser, weworkId, messageList, enableMap);
        logicAutoReplyMapper.insertSelective(autoReply);
        LogicAddFriendReplyConfig friendReplyConfig = buildReplyConfig(currentUser, autoReply.getId(),
                delayOnAcceptFriend, isEnableFirstMsgReply, delayOnFirstMsg, isEnableFirstMsgLabel);
        logicAddFriendReplyConfigMapper.insertSelective(friendReplyConfig);
        batchInsertLabels(currentUser, Lists.newArrayList(autoReply.getId()), Lists.newArrayList(friendReplyConfig.getId()), labelIds);
        LogicReplyWeworkId logicReplyWeworkId = buildReplyWeworkRelation(currentUser, autoReply.getId(), weworkId);
        logicReplyWeworkIdMapper.insertSelective(logicReplyWeworkId);
    }

    /**
     * Builds the full view of one reply by id. The reply lookup is limited to the caller's bizId
     * and corpId, and a missing reply fails the precondition check. The config and labels are then
     * loaded through the reply's id.
     */
    @Override
    public FriendReplyDetailResp detail(ConfigIdReqDto req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUser), "用户未登陆");
        log.info("get detail replyConfig:{}, operatorId:{}", req, currentUser.getId());
        req.validate();
        FriendReplyDetailResp resp = new FriendReplyDetailResp();
        resp.setId(req.getId());
        LogicAutoReply autoReply = logicAutoReplyMapper.selectById(currentUser.getBizId(), currentUser.getCorpId(), req.getId());
        Preconditions.checkArgument(Objects.nonNull(autoReply), "回复配置不存在");
        resp.setIsEnabled(autoReply.getIsEnabled());
        String message = autoReply.getMessage();
        // A blank stored message yields an empty list rather than being parsed.
        if (StringUtils.isNotBlank(message)) {
            List<AutoReplyMessageDto> dtos = replyMessageDtoService.parseAutoReplyMessageDtoList(message, true);
            resp.setMessageList(dtos);
        } else {
            resp.setMessageList(Lists.newArrayList());
        }
        resp.setWeworkId(logicReplyWeworkIdMapper.queryWeworkIdByReplyId(currentUser.getBizId(), currentUser.getCorpId(), autoReply.getId()));
        LogicAddFriendReplyConfig replyConfig = selectConfig(autoReply.getId());
        resp.setDelayOnAcceptFriend(replyConfig.getDelayOnAcceptFriend());
        resp.setIsEnableFirstMsgLabel(replyConfig.getIsEnableFirstMsgLabel());
        resp.setDelayOnFirstMsg(replyConfig.getDelayOnFirstMsg());
        resp.setIsEnableFirstMsgReply(replyConfig.getIsEnableFirstMsgReply());
        List<LogicAddFriendReplyLabel> replyLabels = selectLabels(autoReply.getId(), replyConfig.getId());
        Set<String> labelIds = replyLabels.stream().map(LogicAddFriendReplyLabel::getLabelId).collect(Collectors.toSet());
        Map<String, String> labelMap = weworkLabelMapper.queryLabelNameByIds(labelIds);
        List<LabelIdAndNameDto> dtos = Lists.newArrayListWithExpectedSize(labelIds.size());
        // Only labels whose name lookup returns a non-blank name are returned. For example, with
        // stored {x,y} where only x has a name, the response contains x alone.
        labelIds.forEach(labelId -> {
            String labelName = labelMap.get(labelId);
            if (StringUtils.isNotBlank(labelName)) {
                dtos.add(new LabelIdAndNameDto(labelId, labelName));
            }
        });
        resp.setLabels(dtos);
        return resp;
    }

    /**
     * Flags all existing reply data for the given members through batchUpdateDelStatus. Reply ids
     * and relation ids come from one relation query. Config ids and label ids come from a second
     * query keyed by those reply ids, so nothing further runs when no relations are found.
     */
    private void batchDelWeworkIds(Set<String> weworkIds, Long bizId, String corpId, Long userId) {
        List<ReplyIdDto> dtos = logicReplyWeworkIdMapper.queryIdsByWeworkIds(weworkIds, bizId, corpId);
        if (CollectionUtils.isNotEmpty(dtos)) {
            Set<Long> replyIds = dtos.stream().map(ReplyIdDto::getReplyId).collect(Collectors.toSet());
            logicAutoReplyMapper.batchUpdateDelStatus(replyIds, userId);
            Set<Long> relationIds = dtos.stream().map(ReplyIdDto::getRelationId).collect(Collectors.toSet());
            logicReplyWeworkIdMapper.batchUpdateDelStatus(relationIds, userId);
            List<ReplyIdDto> configDtos = logicAddFriendReplyConfigMapper.queryIdsByReplyIds(replyIds);
            if (CollectionUtils.isNotEmpty(configDtos)) {
                Set<Long> configIds = configDtos.stream().map(ReplyIdDto::getConfigId).collect(Collectors.toSet());
                logicAddFriendReplyConfigMapper.batchUpdateDelStatus(configIds, userId);
                // Some config results carry no label id, so nulls are filtered out, and the label
                // update runs only when at least one label id remains.
                Set<Long> labelIds = configDtos.stream().filter(c -> Objects.nonNull(c.getLabelId())).map(ReplyIdDto::getLabelId).collect(Collectors.toSet());
                if (CollectionUtils.isNotEmpty(labelIds)) {
                    logicAddFriendReplyLabelMapper.batchUpdateDelStatus(labelIds, userId);
                }
            }
        }
    }

    /**
     * Builds an unsaved add-friend reply row. The enabled flag comes from enableMap, defaulting to
     * 0 for members not in it. A blank message string is stored as an empty string.
     */
    private LogicAutoReply buildReply(CurrentUserInfo currentUser, String weworkId, Collection<AutoReplyMessageDto> list, Map<String, Integer> enableMap) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date date = new Date();
        LogicAutoReply reply = new LogicAutoReply();
        reply.setBizId(bizId);
        reply.setCorpId(corpId);
        reply.setIsEnabled(enableMap.getOrDefault(weworkId, 0));
        String message = replyMessageDtoService.toReplyMessageStr(list);
        reply.setMessage(StringUtils.isNotBlank(message) ? message : "");
        // The digest is computed from the string returned by toReplyMessageStr, before the
        // blank-to-empty replacement above.
        reply.setDigest(SHA1Utils.digest(message));
        reply.setReplyType(AutoReplyType.ADD_FRIEND.getValue());
        reply.setCreateBy(userId);
        reply.setUpdateBy(userId);
        reply.setCreateTime(date);
        reply.setUpdateTime(date);
        return reply;
    }

    /**
     * Builds each member's own copy of the message list. Join-group-card messages keep only the
     * room entries whose weworkId equals that member; every other message type is shared
     * unchanged. For example, with members {w1,w2} and a card whose rooms are all for w1, w1 gets
     * the card with those rooms and w2 gets no card. Empty members or messages return an empty
     * map, so callers' map.get returns null.
     */
    private Map<String, List<AutoReplyMessageDto>> handleReplyMessageList(Set<String> weworkIds, Collection<AutoReplyMessageDto> list) {
        Map<String, List<AutoReplyMessageDto>> map = Maps.newHashMap();
        if (CollectionUtils.isEmpty(weworkIds) || CollectionUtils.isEmpty(list)) {
            return map;
        }
        for (String weworkId : weworkIds) {
            List<AutoReplyMessageDto> messageDtoList = Lists.newArrayList();
            for (AutoReplyMessageDto messageDto : list) {
                if (messageDto.getType() == AutoReplyMessageType.JOIN_GROUP_CARD.getValue()) {
                    List<RobotToRoomDto> dtoList = messageDto.getList();
                    // A group card with no rooms fails the whole request with an
                    // IllegalArgumentException.
                    Preconditions.checkArgument(CollectionUtils.isNotEmpty(dtoList), "群卡片没有选择群");
                    List<RobotToRoomDto> left = dtoList.stream()
                            .filter(r -> StringUtils.isNotBlank(r.getWeworkId()) && weworkId.equals(r.getWeworkId())).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(left)) {
                        // A copy is built and given the filtered room list, so the shared input
                        // card is not changed while other members are processed.
                        AutoReplyMessageDto dto = BeanUtil.convert(messageDto, AutoReplyMessageDto.class, "list");
                        dto.setList(left);
                        messageDtoList.add(dto);
                    } else {
                        // When no rooms match this member, the card is left out of the member's
                        // list.
                        continue;
                    }
                } else {
                    messageDtoList.add(messageDto);
                }
            }
            map.put(weworkId, messageDtoList);
        }
        return map;
    }

    /**
     * Builds an unsaved config row linked to replyId with the given delays and flags. A null
     * first-message delay is stored as 0.
     */
    private LogicAddFriendReplyConfig buildReplyConfig(CurrentUserInfo currentUser, Long replyId, Integer delayOnAcceptFriend,
                                                       Integer isEnableFirstMsgReply, Integer delayOnFirstMsg, Integer isEnableFirstMsgLabel) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date date = new Date();
        LogicAddFriendReplyConfig replyConfig = new LogicAddFriendReplyConfig();
        replyConfig.setBizId(bizId);
        replyConfig.setCorpId(corpId);
        replyConfig.setReplyId(replyId);
        replyConfig.setDelayOnAcceptFriend(delayOnAcceptFriend);
        replyConfig.setIsEnableFirstMsgReply(isEnableFirstMsgReply);
        replyConfig.setDelayOnFirstMsg(Objects.nonNull(delayOnFirstMsg) ? delayOnFirstMsg : 0);
        replyConfig.setIsEnableFirstMsgLabel(isEnableFirstMsgLabel);
        replyConfig.setCreateBy(userId);
        replyConfig.setUpdateBy(userId);
        replyConfig.setCreateTime(date);
        replyConfig.setUpdateTime(date);
        return replyConfig;
    }

    /**
     * Builds one unsaved label row linking the label id to both the reply and its config.
     */
    private LogicAddFriendReplyLabel buildReplyLabel(com.syrizo.wework.msg.common.dto.CurrentUserInfo currentUser, Long replyId, Long configId, String labelId) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date date = new Date();
        LogicAddFriendReplyLabel replyLabel = new LogicAddFriendReplyLabel();
        replyLabel.setBizId(bizId);
        replyLabel.setCorpId(corpId);
        replyLabel.setConfigId(configId);
        replyLabel.setReplyId(replyId);
        replyLabel.setLabelId(labelId);
        replyLabel.setCreateBy(userId);
        replyLabel.setUpdateBy(userId);
        replyLabel.setCreateTime(date);
        replyLabel.setUpdateTime(date);
        return replyLabel;
    }

    /**
     * Builds the unsaved relation row that ties a reply to a member's weworkId.
     */
    private LogicReplyWeworkId buildReplyWeworkRelation(com.syrizo.wework.msg.common.dto.CurrentUserInfo currentUser, Long replyId, String weworkId) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        Long userId = currentUser.getId();
        Date date = new Date();
        LogicReplyWeworkId logicReplyWeworkId = new LogicReplyWeworkId();
        logicReplyWeworkId.setBizId(bizId);
        logicReplyWeworkId.setCorpId(corpId);
        logicReplyWeworkId.setReplyId(replyId);
        logicReplyWeworkId.setWeworkId(weworkId);
        logicReplyWeworkId.setCreateBy(userId);
        logicReplyWeworkId.setUpdateBy(userId);
        logicReplyWeworkId.setCreateTime(date);
        logicReplyWeworkId.setUpdateTime(date);
        return logicReplyWeworkId;
    }

    /**
     * Inserts one label row for every pairing of reply index and label. For example, 2 replies and
     * 3 labels give 6 rows. The reply and config lists must be aligned by index and equally long,
     * and any empty argument means nothing is inserted.
     */
    private void batchInsertLabels(com.syrizo.wework.msg.common.dto.CurrentUserInfo currentUser, List<Long> replyIds, List<Long> replyConfigIds, Set<String> labelIds) {
        if (CollectionUtils.isEmpty(replyIds) || CollectionUtils.isEmpty(replyConfigIds) || CollectionUtils.isEmpty(labelIds)) {
            return;
        }
        List<LogicAddFriendReplyLabel> replyLabelList = Lists.newArrayList();
        for (int i = 0; i < replyIds.size(); i++) {
            for (String labelId : labelIds) {
                LogicAddFriendReplyLabel replyLabel = buildReplyLabel(currentUser, replyIds.get(i), replyConfigIds.get(i), labelId);
                replyLabelList.add(replyLabel);
            }
        }
        logicAddFriendReplyLabelMapper.batchInsert(replyLabelList);
    }

    private void batchDeleteLabels(Set<Long> ids, Long userId) {
        logicAddFriendReplyLabelMapper.batchUpdateDelStatus(ids, userId);
    }

    /**
     * Rebuilds the message string for this member with the same per-member group-card filtering as
     * batchAdd, then updates the reply row. The enabled flag is kept as loaded.
     */
    private void updateReply(LogicAutoReply reply, ReplyAddOrModReq req, Long userId) {
        Map<String, List<AutoReplyMessageDto>> map = handleReplyMessageList(Sets.newHashSet(req.getWeworkId()), req.getMessageList());
        String message = replyMessageDtoService.toReplyMessageStr(map.get(req.getWeworkId()));
        reply.setMessage(StringUtils.isNotBlank(message) ? message : "");
        reply.setDigest(SHA1Utils.digest(message));
        reply.setUpdateBy(userId);
        reply.setUpdateTime(new Date());
        logicAutoReplyMapper.updateByPrimaryKeySelective(reply);
    }

    /**
     * Overwrites all four config values from the request and then saves the row.
     */
    private void updateReplyConfig(LogicAddFriendReplyConfig replyConfig, ReplyAddOrModReq req, Long userId) {
        replyConfig.setDelayOnAcceptFriend(req.getDelayOnAcceptFriend());
        replyConfig.setIsEnableFirstMsgReply(req.getIsEnableFirstMsgReply());
        replyConfig.setDelayOnFirstMsg(req.getDelayOnFirstMsg());
        replyConfig.setIsEnableFirstMsgLabel(req.getIsEnableFirstMsgLabel());
        replyConfig.setUpdateBy(userId);
        replyConfig.setUpdateTime(new Date());
        logicAddFriendReplyConfigMapper.updateByPrimaryKeySelective(replyConfig);
    }

    /**
     * Finds the add-friend reply for one member within the caller's bizId and corpId. It returns
     * null when none exists, and callers use that to choose between update and create.
     */
    private LogicAutoReply select(com.syrizo.wework.msg.common.dto.CurrentUserInfo currentUser, String weworkId) {
        Long bizId = currentUser.getBizId();
        String corpId = currentUser.getCorpId();
        return logicAutoReplyMapper.queryConfigByWeworkId(bizId, corpId, weworkId);
    }

    /**
     * Passes the reply id to the mapper's selectById, so the lookup key is the reply id rather
     * than the config's own id.
     */
    private LogicAddFriendReplyConfig selectConfig(Long replyId) {
        return logicAddFriendReplyConfigMapper.selectById(replyId);
    }

    /**
     * Labels are matched on both reply id and config id, the same pair written by
     * batchInsertLabels.
     */
    private List<LogicAddFriendReplyLabel> selectLabels(Long replyId, Long configId) {
        return logicAddFriendReplyLabelMapper.selectByReplyIdAndConfigId(replyId, configId);
    }
}
