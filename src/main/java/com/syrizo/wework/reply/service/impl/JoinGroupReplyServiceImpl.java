/*
 * Manages join-group auto replies as three linked records: a reply row holding the serialized
 * message list and its SHA-1 digest, a config row with timing and mention settings keyed by the
 * reply id, and relation rows binding the reply to chat rooms under an account. Every public entry
 * point first takes the caller from LoginUtils and scopes its lookups by that caller's bizId and
 * corpId. Writes go through add, mod, enable and del, each in one transaction, and removal is
 * always a soft delete through the mappers. Binding rooms passes through handleHaveReply, which
 * releases those rooms from any reply that selectByChatRoomIds finds for them and soft-deletes
 * replies left with no live room. The reads (list, detail, querySelectChatRoom and
 * queryChatRoomJoinGroupReply) join these rows with chat room, account, online-status and
 * user-center data.
 */
package com.syrizo.wework.reply.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.reply.dto.ChatRoomReplyConfigDto;
import com.syrizo.wework.dal.reply.dto.JoinGroupReplyListParam;
import com.syrizo.wework.dal.reply.dto.ReplyIdDto;
import com.syrizo.wework.dal.reply.dto.SimpleReplyConfigDto;
import com.syrizo.wework.dal.reply.entity.LogicAutoReply;
import com.syrizo.wework.dal.reply.entity.LogicJoinGroupReplyConfig;
import com.syrizo.wework.dal.reply.entity.LogicReplyChatRoomId;
import com.syrizo.wework.dal.reply.mapper.LogicAutoReplyMapper;
import com.syrizo.wework.dal.reply.mapper.LogicJoinGroupReplyConfigMapper;
import com.syrizo.wework.dal.reply.mapper.LogicReplyChatRoomIdMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;
import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.enums.AutoReplyType;
import com.syrizo.wework.dto.common.enums.IsDelete;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.msg.common.utils.SHA1Utils;
import com.syrizo.wework.reply.dto.WeworkIdChatRoomIdDto;
import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyAddOrModReq;
import com.syrizo.wework.reply.dto.req.JoinGroupReplyListReq;
import com.syrizo.wework.reply.dto.resp.ChooseChatRoomInfoDto;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyDetailResp;
import com.syrizo.wework.reply.dto.resp.JoinGroupReplyListResp;
import com.syrizo.wework.reply.service.JoinGroupReplyService;
import com.syrizo.wework.reply.service.ReplyMessageDtoService;
import com.syrizo.wework.wework.service.WeworkOperationService;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StopWatch;

/**
 * Holds no mutable state of its own: every field is an injected mapper or service, and each call
 * works only on its arguments and the current user.
 */
@Service
public class JoinGroupReplyServiceImpl implements JoinGroupReplyService {

    private static final Logger log = LoggerFactory.getLogger(JoinGroupReplyServiceImpl.class);

    @Autowired
    private LogicAutoReplyMapper logicAutoReplyMapper;
    @Autowired
    private LogicJoinGroupReplyConfigMapper logicJoinGroupReplyConfigMapper;
    @Autowired
    private LogicReplyChatRoomIdMapper logicReplyChatRoomIdMapper;
    @Autowired
    private ReplyMessageDtoService replyMessageDtoService;
    @Autowired
    private WeworkAccountMapper weworkAccountMapper;
    @Autowired
    private WeworkChatRoomMapper weworkChatRoomMapper;
    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;
    @Autowired
    private UcUserService ucUserService;
    @Autowired
    private WeworkOperationService weworkOperationService;

    /**
     * Returns one page of join-group replies for the caller. The mapper returns the ordered reply
     * ids first. Rows for every id are then loaded, one per reply and chat room, blank room names
     * are filled and the optional nickname filter is applied. Only after that are the ids sliced
     * into the page, so the count reflects the filtered total.
     */
    @Override
    public List<JoinGroupReplyListResp> list(JoinGroupReplyListReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        log.info("list addFriendReplyConfig:{}, operatorId:{}", req, currentUserInfo.getId());
        List<JoinGroupReplyListResp> list = Lists.newArrayList();
        JoinGroupReplyListParam param = req.to();
        param.setBizId(currentUserInfo.getBizId());
        param.setCorpId(currentUserInfo.getCorpId());
        // Pins the reply type, so only join-group replies come back whatever the request carried.
        param.setReplyType(AutoReplyType.JOIN_GROUP.getValue());
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("queryJoinGroupReplyIds");
        List<Long> replyIds = logicAutoReplyMapper.queryJoinGroupReplyIds(param);
        stopWatch.stop();

        PageDto pageDto = req.getPageDto();
        int pageNum = 0;
        int pageSize = 0;
        // count starts as the unfiltered number of reply ids; the nickname filter below may
        // replace it.
        int count = replyIds.size();
        if (pageDto != null) {
            // list is still empty here, so curPageCount is reset to 0; it is set to the real
            // number of built items at the end.
            pageDto.setCurPageCount(list.size());
            pageDto.setCount(count);
            pageNum = pageDto.getPageNum();
            pageSize = pageDto.getPageSize();
        }

        // With no replies there is no page; the PageDto has already been given count 0.
        if (CollectionUtils.isEmpty(replyIds)) {
            return Lists.newArrayList();
        }

        stopWatch.start("queryJoinGroupConfigListByReplyIds");
        List<ChatRoomReplyConfigDto> configList = logicAutoReplyMapper.queryJoinGroupConfigListByReplyIds(replyIds);
        stopWatch.stop();
        stopWatch.start("queryPartMemberNickname");
        // Rooms whose stored name is blank get a name built from part of their member nicknames,
        // so the nickname filter below has text to match. abbreviate cuts it to at most 20
        // characters (17 characters plus "..."), and a room missing from the map gets the empty
        // string.
        Set<String> nicknameBlankChatRoomIds = configList.stream()
                .filter(c -> StringUtils.isBlank(c.getChatRoomNickname()))
                .map(ChatRoomReplyConfigDto::getChatRoomId).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(nicknameBlankChatRoomIds)) {
            Map<String, String> memberNicknameMap = weworkChatRoomMapper
                    .queryPartMemberNickname(nicknameBlankChatRoomIds);
            configList.forEach(c -> {
                if (nicknameBlankChatRoomIds.contains(c.getChatRoomId())) {
                    // 截取前20个字
                    c.setChatRoomNickname(StringUtils.abbreviate(memberNicknameMap.getOrDefault(c.getChatRoomId(), ""),
                            20));
                }
            });
        }
        stopWatch.stop();

        List<Long> retIdList;
        // The nickname filter matches against any room of a reply. A reply is kept once (distinct)
        // even if several of its rooms match, and both count and the PageDto total are replaced
        // with the filtered number.
        if (StringUtils.isNotBlank(req.getNickname())) {
            replyIds = configList.stream().filter(c -> c.getChatRoomNickname().contains(req.getNickname()))
                    .map(ChatRoomReplyConfigDto::getId).distinct().collect(Collectors.toList());
            count = replyIds.size();
            if (pageDto != null) {
                pageDto.setCount(count);
            }
        }
        if (pageDto != null) {

            // pageNum is 1-based. With pageSize 10 and count 25, page 2 gives start 10 and end 20,
            // and page 3 gives start 20 and end min(30, 25) = 25. Page 4 gives 30 >= 25 and
            // returns an empty list.
            if ((pageNum - 1) * pageSize >= count) {
                return Lists.newArrayList();
            }

            int start = (pageNum - 1) * pageSize;
            int end = Math.min(pageNum * pageSize, count);
            // subList is a view over replyIds; it is only read from here on.
            retIdList = replyIds.subList(start, end);
        } else {
            retIdList = replyIds;
        }
        // Keeps every room row of the reply ids on this page. Grouping by id turns them into one
        // list per reply, so one response can carry all of that reply's rooms.
        List<ChatRoomReplyConfigDto> retList = configList.stream().filter(c -> retIdList.contains(c.getId()))
                .collect(Collectors.toList());
        Map<Long, List<ChatRoomReplyConfigDto>> map = retList.stream()
                .collect(Collectors.groupingBy(ChatRoomReplyConfigDto::getId, Collectors.toList()));

        // Updaters are fetched in a single user-center call; if the service returns the same id
        // twice, the later entry wins in the map.
        Set<Long> userIds = retList.stream().map(ChatRoomReplyConfigDto::getUpdaterId).collect(Collectors.toSet());
        List<UserRespDto> users = ucUserService.getUsersByIds(userIds);
        Map<Long, UserRespDto> userMap = users.stream()
                .collect(Collectors.toMap(UserRespDto::getId, Function.identity(), (v1, v2) -> v2));
        stopWatch.start("buildResults");
        // Iterating retIdList rather than the map keeps the order the mapper returned. Ids with no
        // rows are skipped, so the page can hold fewer items than retIdList.
        for (Long replyId : retIdList) {
            JoinGroupReplyListResp resp = new JoinGroupReplyListResp();
            resp.setId(replyId);
            List<ChatRoomReplyConfigDto> dtos = map.get(replyId);
            if (CollectionUtils.isEmpty(dtos)) {
                continue;
            }
            // The reply-level fields (enabled flag, message, updater and update time) are read
            // from the first row of the group.
            ChatRoomReplyConfigDto dto = dtos.get(0);
            resp.setIsEnabled(dto.getIsEnabled());

            String message = dto.getMessage();
            // The stored message string is parsed back into a message list with the flag false,
            // whereas the detail reads pass true.
            resp.setMessageList(replyMessageDtoService.parseAutoReplyMessageDtoList(message, false));

            List<ChatRoomBasicInfo> chatRooms = Lists.newArrayListWithExpectedSize(dtos.size());
            dtos.forEach(v -> {
                ChatRoomBasicInfo info = new ChatRoomBasicInfo();
                info.setChatRoomId(v.getChatRoomId());
                info.setNickname(v.getChatRoomNickname());
                info.setOwner(v.getOwner());
                // A null delete flag on the joined room is reported as the deleted status.
                info.setIsDeleted(Objects.nonNull(v.getIsDeleted()) ? v.getIsDeleted() : IsDelete.deleted.getDelStatus());
                chatRooms.add(info);
            });
            resp.setChatRoomNameList(chatRooms);

            // The updater keeps its id even when the user service has no record for it; the
            // username and nickname then stay unset.
            SimpleUserInfoDto updater = new SimpleUserInfoDto();
            updater.setId(dto.getUpdaterId());
            UserRespDto user = userMap.get(dto.getUpdaterId());
            if (Objects.nonNull(user)) {
                updater.setUsername(user.getName());
                updater.setNickname(user.getNickname());
            }
            resp.setUpdater(updater);
            resp.setUpdateTime(dto.getUpdateTime());

            list.add(resp);
        }
        stopWatch.stop();
        log.info(stopWatch.prettyPrint());

        if (pageDto != null) {
            // curPageCount ends as the number of items actually built, which can be below pageSize
            // on the last page or when ids were skipped.
            pageDto.setCurPageCount(list.size());
        }
        return list;
    }

    /**
     * Throws IllegalArgumentException when no rooms are given, when there is no logged-in user, or
     * when any given room already has a reply. The message has no %s, so Guava appends the
     * offending room ids in square brackets.
     */
    @Override
    public void check(Collection<String> chatRoomIds) {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(chatRoomIds), "没有选择群");
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        Set<String> set = selectChatRoomIdsHaveReply(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), chatRoomIds);
        Preconditions.checkArgument(CollectionUtils.isEmpty(set), "群已配置入群回复: ", set);
    }

    /**
     * Returns the distinct ids of those given rooms for which selectByChatRoomIds finds a reply
     * within the bizId and corpId; the set is empty when none match.
     */
    public Set<String> selectChatRoomIdsHaveReply(Long bizId, String corpId, Collection<String> chatRoomIds) {
        List<SimpleReplyConfigDto> dtos = selectByChatRoomIds(bizId, corpId, chatRoomIds);
        Set<String> set = dtos.stream().map(SimpleReplyConfigDto::getChatRoomId).collect(Collectors.toSet());
        return set;
    }

    /**
     * Creates the reply row, then its config row, then the relation rows, in that order because
     * the latter two need the reply id. The code reads that id from autoReply after
     * insertSelective, so the mapper must write the generated key back. Binding may first release
     * the same rooms from other replies, and with rollbackFor Exception any failure, checked or
     * not, undoes all of it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long add(JoinGroupReplyAddOrModReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUserInfo.getCorpId()), "企业id为空");
        log.info("add JoinGroupReply:{}, operatorId:{}", req, currentUserInfo.getId());
        req.validate();

        LogicAutoReply autoReply = buildReply(currentUserInfo, req.getMessageList());
        logicAutoReplyMapper.insertSelective(autoReply);
        LogicJoinGroupReplyConfig replyConfig = buildReplyConfig(currentUserInfo, autoReply.getId(),
                req.getTimeIntervalMin(), req.getTimeIntervalMax(), req.getMemberInterval(), req.getIsAtMember());
        logicJoinGroupReplyConfigMapper.insertSelective(replyConfig);
        batchInsertRelation(currentUserInfo, autoReply.getId(), req.getChatRoomList());
        return autoReply.getId();
    }

    private Set<String> getAllChatRoomIds(List<WeworkIdChatRoomIdDto> chatRoomList) {
        Set<String> set = Sets.newHashSet();
        if (CollectionUtils.isNotEmpty(chatRoomList)) {
            chatRoomList.forEach(c -> set.addAll(c.getChatRoomIds()));
        }
        return set;
    }

    /**
     * Updates an existing reply in place and keeps its id. validate confirms the reply belongs to
     * the caller's biz and corp and is a join-group reply. Then the message and digest, the config
     * settings and the room bindings are rewritten in that order inside one transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(JoinGroupReplyAddOrModReq req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getBizId()), "商户id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(currentUserInfo.getCorpId()), "企业id为空");
        Preconditions.checkArgument(Objects.nonNull(req.getId()), "配置id不能为空");
        log.info("mod JoinGroupReply:{}, operatorId:{}", req, currentUserInfo.getId());
        req.validate();

        LogicAutoReply autoReply = validate(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), req.getId());

        // The message is serialized once and passed to updateReply, which stores it together with
        // its SHA-1 digest, as buildReply does on add.
        String message = replyMessageDtoService.toReplyMessageStr(req.getMessageList());
        updateReply(autoReply, message, currentUserInfo.getId());
        LogicJoinGroupReplyConfig replyConfig = selectConfig(autoReply.getId());
        updateReplyConfig(replyConfig, req, currentUserInfo.getId());
        updateReplyChatRoomRelation(currentUserInfo, autoReply.getId(), req.getChatRoomList());
    }

    /**
     * The config is looked up by the reply id, not by an id of its own.
     */
    private LogicJoinGroupReplyConfig selectConfig(Long replyId) {
        return logicJoinGroupReplyConfigMapper.selectById(replyId);
    }

    /**
     * The digest is recomputed from the new message so the stored digest matches the new text; the
     * selective update writes only the non-null fields.
     */
    private void updateReply(LogicAutoReply reply, String message, Long userId) {
        log.info("update join group reply message to:{}, reply id: {}, operator id:{}", message, reply.getId(), userId);
        reply.setMessage(message);
        reply.setDigest(SHA1Utils.digest(message));
        reply.setUpdateBy(userId);
        reply.setUpdateTime(new Date());
        logicAutoReplyMapper.updateByPrimaryKeySelective(reply);
    }

    /**
     * Copies the four settings from the request. Under the selective-update convention, a null
     * setting in the request leaves the stored value unchanged.
     */
    private void updateReplyConfig(LogicJoinGroupReplyConfig replyConfig, JoinGroupReplyAddOrModReq req, Long userId) {
        log.info("update join group reply config to:{}, reply id: {}, operator id:{}", req, replyConfig.getReplyId(),
                userId);
        replyConfig.setTimeIntervalMin(req.getTimeIntervalMin());
        replyConfig.setTimeIntervalMax(req.getTimeIntervalMax());
        replyConfig.setMemberInterval(req.getMemberInterval());
        replyConfig.setIsAtMember(req.getIsAtMember());
        replyConfig.setUpdateBy(userId);
        replyConfig.setUpdateTime(new Date());
        logicJoinGroupReplyConfigMapper.updateByPrimaryKeySelective(replyConfig);
    }

    /**
     * Brings the stored bindings in line with the request by diffing two chatRoomId-to-weworkId
     * maps. For example, stored {A:w1, B:w1} against requested {B:w2, C:w1} inserts C,
     * soft-deletes A and moves B to w2. Rooms present in both maps with the same account are left
     * untouched.
     */
    private void updateReplyChatRoomRelation(CurrentUserInfo currentUserInfo, Long replyId,
                                             List<WeworkIdChatRoomIdDto> chatRoomList) {
        Map<String, String> map = logicReplyChatRoomIdMapper.queryChatRoomIdWeworkIdMapByReplyId(replyId);
        Map<String, String> reqMap = Maps.newHashMap();
        // If one room appears under two accounts in the request, the account listed later wins.
        chatRoomList.forEach(dto -> dto.getChatRoomIds().forEach(c -> reqMap.put(c, dto.getWeworkId())));
        log.info("join group reply chatRooms before:{}, after:{}", map, reqMap);
        // With no stored bindings, the whole request is inserted as on add.
        if (MapUtils.isNotEmpty(map)) {
            // 新增关系
            Set<String> reqChatRoomIds = reqMap.keySet();
            Set<String> existChatRoomIds = map.keySet();
            Set<String> addChatRoomIds = Sets.difference(reqChatRoomIds, existChatRoomIds);
            if (CollectionUtils.isNotEmpty(addChatRoomIds)) {
                List<LogicReplyChatRoomId> addList = Lists.newArrayList();
                addChatRoomIds.forEach(c -> addList.add(
                        buildReplyChatRoomRelation(currentUserInfo, replyId, reqMap.get(c), c)));
                // New rooms go through batchInsertRelation, so they are first released from any
                // other reply that holds them.
                batchInsertRelation(currentUserInfo, addList);
            }
            // 逻辑删除
            Set<String> delChatRoomIds = Sets.difference(existChatRoomIds, reqChatRoomIds);
            if (CollectionUtils.isNotEmpty(delChatRoomIds)) {
                // The delete lookup is narrowed by the room ids, their stored account ids and the
                // reply id, and it returns relation row ids.
                Set<Long> delList = logicReplyChatRoomIdMapper.queryIdsByReplyIdAndWeworkIdsAndChatRoomIds(delChatRoomIds,
                        collectWeworkIds(map, delChatRoomIds), replyId);
                batchDelRelation(delList, currentUserInfo.getId());
            }
            // 修改关系
            Set<String> chatRoomIds = Sets.intersection(reqChatRoomIds, existChatRoomIds);
            // map.get(c) is non-null here because c comes from the intersection with the stored
            // keys.
            Set<String> updateChatRoomIds = chatRoomIds.stream().filter(c -> !map.get(c).equals(reqMap.get(c)))
                    .collect(Collectors.toSet());

            if (CollectionUtils.isNotEmpty(updateChatRoomIds)) {
                Set<String> weworkIds = collectWeworkIds(map, updateChatRoomIds);
                // The rows are fetched again so the update keeps their ids; bizId, corpId and the
                // updater are refreshed along with the account.
                List<LogicReplyChatRoomId> list = logicReplyChatRoomIdMapper
                        .queryByReplyIdAndWeworkIdsAndChatRoomIds(updateChatRoomIds, weworkIds, replyId);
                list.forEach(l -> {
                    l.setBizId(currentUserInfo.getBizId());
                    l.setCorpId(currentUserInfo.getCorpId());
                    l.setWeworkId(reqMap.get(l.getChatRoomId()));
                    l.setUpdateBy(currentUserInfo.getId());
                });
                batchUpdateRelation(list);
            }
        } else {
            batchInsertRelation(currentUserInfo, replyId, chatRoomList);
        }
    }

    /**
     * Gathers the stored account ids of the given rooms; several rooms on one account yield a
     * single id.
     */
    private Set<String> collectWeworkIds(Map<String, String> map, Set<String> chatRoomIds) {
        Set<String> weworkIds = Sets.newHashSet();
        map.forEach((k, v) -> {
            if (chatRoomIds.contains(k)) {
                weworkIds.add(v);
            }
        });
        return weworkIds;
    }

    /**
     * Flattens every account's rooms into relation rows before handing them to the shared insert
     * path.
     */
    private void batchInsertRelation(CurrentUserInfo currentUserInfo, Long replyId, List<WeworkIdChatRoomIdDto> chatRoomList) {
        List<LogicReplyChatRoomId> list = Lists.newArrayList();
        chatRoomList.forEach(chatRoomDto -> list.addAll(
                buildReplyChatRoomRelation(currentUserInfo, replyId, chatRoomDto)));
        batchInsertRelation(currentUserInfo, list);
    }

    /**
     * handleHaveReply runs before the insert, so its lookup sees only earlier bindings and not the
     * rows added here. An empty list skips the insert.
     */
    private void batchInsertRelation(CurrentUserInfo currentUserInfo, List<LogicReplyChatRoomId> list) {
        Set<String> chatRoomIds = list.stream().map(LogicReplyChatRoomId::getChatRoomId).collect(Collectors.toSet());
        handleHaveReply(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), currentUserInfo.getId(),
                chatRoomIds);
        if (CollectionUtils.isNotEmpty(list)) {
            logicReplyChatRoomIdMapper.batchInsert(list);
        }
    }

    /**
     * An empty list skips the mapper call.
     */
    private void batchUpdateRelation(List<LogicReplyChatRoomId> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            logicReplyChatRoomIdMapper.batchUpdateWeworkId(list);
        }
    }

    /**
     * Soft-deletes the relation rows by id and records the operator; an empty set makes no call.
     */
    private void batchDelRelation(Set<Long> ids, Long userId) {
        if (CollectionUtils.isNotEmpty(ids))
            logicReplyChatRoomIdMapper.batchUpdateDelStatus(ids, userId);
    }

    /**
     * The unbinding runs only when at least one of the rooms already has a reply.
     */
    private void handleHaveReply(Long bizId, String corpId, Long userId, Set<String> chatRoomIds) {
        Set<String> haveReplySet = selectChatRoomIdsHaveReply(bizId, corpId, chatRoomIds);
        if (CollectionUtils.isNotEmpty(haveReplySet)) {
            batchDelChatRoomReply(haveReplySet, bizId, corpId, userId);
        }
    }

    /**
     * Unbinds rooms from the replies that hold them and retires replies left empty. For example,
     * rooms X and Y are held by replies 7 and 9. After their relations are soft-deleted, the count
     * query says reply 7 still has 2 live rooms and reply 9 has 0, so 7 is removed from the set
     * and only reply 9 and its config are soft-deleted.
     */
    private void batchDelChatRoomReply(Set<String> chatRoomIds, Long bizId, String corpId, Long userId) {
        log.info("chatRoom have reply config:{}", chatRoomIds);
        List<ReplyIdDto> dtos = logicReplyChatRoomIdMapper.queryIdsByChatRoomIds(chatRoomIds, bizId, corpId);
        if (CollectionUtils.isNotEmpty(dtos)) {
            Set<Long> relationIds = dtos.stream().map(ReplyIdDto::getRelationId).collect(Collectors.toSet());
            logicReplyChatRoomIdMapper.batchUpdateDelStatus(relationIds, userId);
            Set<Long> replyIds = dtos.stream().map(ReplyIdDto::getReplyId).collect(Collectors.toSet());
            // Replies with a null or zero count, or absent from the map, stay in replyIds and are
            // deleted.
            Map<Long, Integer> map = logicAutoReplyMapper.queryChatRoomNotDelNumInReply(replyIds);
            if (MapUtils.isNotEmpty(map)) {
                map.forEach((k, v) -> {
                    if (Objects.nonNull(v) && !(v.equals(0))) {
                        replyIds.remove(k);
                    }
                });
            }
            if (CollectionUtils.isNotEmpty(replyIds)) {
                logicAutoReplyMapper.batchUpdateDelStatus(replyIds, userId);
                // Config ids come from the same dtos rows, filtered to the replies being deleted,
                // so each config goes together with its reply.
                Set<Long> configIds = dtos.stream().filter(d -> replyIds.contains(d.getReplyId()))
                        .map(ReplyIdDto::getConfigId).collect(Collectors.toSet());
                logicJoinGroupReplyConfigMapper.batchUpdateDelStatus(configIds, userId);
            }
        }
    }

    /**
     * Loads one reply in the caller's scope; validate throws if it is missing or of another type.
     * It then fills the messages, settings and rooms grouped per account. A blank message yields
     * an empty list instead of a parse call.
     */
    @Override
    public JoinGroupReplyDetailResp detail(ConfigIdReqDto req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        log.info("get JoinGroupReply detail, req:{}, operatorId:{}", req, currentUserInfo.getId());
        req.validate();

        LogicAutoReply reply = validate(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), req.getId());
        JoinGroupReplyDetailResp resp = new JoinGroupReplyDetailResp();
        resp.setId(req.getId());
        resp.setIsEnabled(reply.getIsEnabled());
        String message = reply.getMessage();
        if (StringUtils.isNotBlank(message)) {
            resp.setMessageList(replyMessageDtoService.parseAutoReplyMessageDtoList(message, true));
        } else {
            resp.setMessageList(Lists.newArrayList());
        }
        setReplyConfig(resp, reply.getId());
        List<ChooseChatRoomInfoDto> list = buildChatRoomInfo(currentUserInfo.getBizId(), currentUserInfo.getCorpId(),
                reply.getId());
        resp.setChatRoomList(list);
        // The selected count sums rooms across accounts. Duplicates are removed only within one
        // account, so a room listed under two accounts counts twice.
        int count = 0;
        for (ChooseChatRoomInfoDto dto : list) {
            count += dto.getChatRoomInfo().size();
        }
        resp.setSelectChatRoomNum(count);
        return resp;
    }

    /**
     * A missing config row leaves the four settings unset instead of failing.
     */
    private void setReplyConfig(JoinGroupReplyDetailResp resp, Long replyId) {
        LogicJoinGroupReplyConfig replyConfig = selectConfig(replyId);
        if (Objects.nonNull(replyConfig)) {
            resp.setTimeIntervalMin(replyConfig.getTimeIntervalMin());
            resp.setTimeIntervalMax(replyConfig.getTimeIntervalMax());
            resp.setMemberInterval(replyConfig.getMemberInterval());
            resp.setIsAtMember(replyConfig.getIsAtMember());
        }
    }

    /**
     * Finds the reply bound to a single room and throws when there is none. If the mapper returns
     * several rows, only the first is used. Unlike detail, it does not list the rooms.
     */
    @Override
    public JoinGroupReplyDetailResp queryChatRoomJoinGroupReply(String chatRoomId) {
        Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId), "群id不能为空");
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        List<SimpleReplyConfigDto> configDtos = selectByChatRoomIds(
                currentUserInfo.getBizId(), currentUserInfo.getCorpId(), Lists.newArrayList(chatRoomId)
        );
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(configDtos), "没有配置入群回复");
        JoinGroupReplyDetailResp resp = new JoinGroupReplyDetailResp();

        SimpleReplyConfigDto dto = configDtos.get(0);
        resp.setId(dto.getId());
        resp.setIsEnabled(dto.getIsEnabled());
        String message = dto.getMessage();
        if (StringUtils.isNotBlank(message)) {
            resp.setMessageList(replyMessageDtoService.parseAutoReplyMessageDtoList(message, true));
        } else {
            resp.setMessageList(Lists.newArrayList());
        }
        setReplyConfig(resp, dto.getId());
        return resp;
    }

    private List<SimpleReplyConfigDto> selectByChatRoomIds(Long bizId, String corpId, Collection<String> chatRoomIds) {
        return logicAutoReplyMapper.selectByChatRoomIds(bizId, corpId, chatRoomIds);
    }

    /**
     * Returns the same per-account room listing as detail. The reply id goes to the relation query
     * as given; bizId and corpId scope only the room and account lookups.
     */
    @Override
    public List<ChooseChatRoomInfoDto> querySelectChatRoom(ConfigIdReqDto req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        log.info("querySelectChatRoom:{}, operatorId:{}", req, currentUserInfo.getId());
        req.validate();

        return buildChatRoomInfo(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), req.getId());
    }

    private Set<String> getSelectChatRoomIds(Long replyId) {
        Map<String, List<String>> map = logicReplyChatRoomIdMapper.queryChatRoomIdsByReplyId(replyId);
        if (MapUtils.isNotEmpty(map)) {
            Set<String> chatRoomIds = Sets.newHashSet();
            map.forEach((key, value) -> chatRoomIds.addAll(value));
            return chatRoomIds;
        }
        return Sets.newHashSet();
    }

    /**
     * Groups a reply's rooms by account. The mapper returns weworkId to room ids; rooms, accounts
     * and online status are each fetched once for the whole set and joined in memory. Rooms or
     * accounts that those lookups miss still appear, with only their ids filled.
     */
    private List<ChooseChatRoomInfoDto> buildChatRoomInfo(Long bizId, String corpId, Long replyId) {
        Map<String, List<String>> map = logicReplyChatRoomIdMapper.queryChatRoomIdsByReplyId(replyId);
        if (MapUtils.isNotEmpty(map)) {
            Set<String> weworkIds = Sets.newHashSet();
            weworkIds.addAll(map.keySet());
            Set<String> chatRoomIds = Sets.newHashSet();
            map.forEach((key, value) -> chatRoomIds.addAll(value));
            List<WeworkChatRoom> weworkChatRooms = weworkChatRoomMapper.queryByChatRoomIds(chatRoomIds, corpId, bizId);
            // This toMap has no merge function, so two returned rows with the same chat room id
            // throw IllegalStateException; the account map below behaves the same way for a
            // repeated weworkId.
            Map<String, WeworkChatRoom> chatRoomMap = weworkChatRooms.stream()
                    .collect(Collectors.toMap(WeworkChatRoom::getChatRoomId, Function.identity()));

            List<WeworkAccount> weworkAccounts = weworkAccountMapper.queryByWeworkIdsAndBizId(weworkIds, bizId);
            Map<String, WeworkAccount> accountMap = weworkAccounts.stream()
                    .collect(Collectors.toMap(WeworkAccount::getWeworkId, Function.identity()));
            Map<String, Boolean> onlineMap = weworkOperationService.onLineByWeworkIds(bizId, weworkIds);
            List<ChooseChatRoomInfoDto> list = Lists.newArrayListWithExpectedSize(weworkIds.size());
            map.keySet().forEach(weworkId -> {
                ChooseChatRoomInfoDto dto = new ChooseChatRoomInfoDto();
                dto.setWeworkId(weworkId);
                WeworkAccount weworkAccount = accountMap.get(weworkId);
                if (Objects.nonNull(weworkAccount)) {
                    dto.setNickname(weworkAccount.getNickname());
                    dto.setAlias(weworkAccount.getAlias());
                    dto.setAvatar(weworkAccount.getAvatar());
                }
                // A missing or null online entry reads as false, so such an account is shown as
                // offline (0).
                dto.setIsOnLine(MapUtils.getBooleanValue(onlineMap, weworkId) ? 1 : 0);

                // The set drops duplicate room ids listed under the same account.
                Set<String> weworkChatRoomIds = Sets.newHashSet(map.getOrDefault(weworkId,
                        Lists.newArrayList()));
                List<ChatRoomBasicInfo> chatRoomBasicInfos = Lists.newArrayListWithExpectedSize(weworkChatRoomIds.size());
                // The list is attached before it is filled, so an account with no rooms is still
                // returned, with an empty room list.
                dto.setChatRoomInfo(chatRoomBasicInfos);
                if (CollectionUtils.isNotEmpty(weworkChatRoomIds)) {
                    weworkChatRoomIds.forEach(chatRoomId -> {
                        ChatRoomBasicInfo info = new ChatRoomBasicInfo();
                        info.setWeworkId(weworkId);
                        info.setChatRoomId(chatRoomId);

                        WeworkChatRoom weworkChatRoom = chatRoomMap.get(chatRoomId);
                        if (Objects.nonNull(weworkChatRoom)) {
                            info.setNickname(weworkChatRoom.getNickname());
                            info.setAvatar(weworkChatRoom.getAvatar());
                            info.setMemberCount(weworkChatRoom.getMemberCount());
                            info.setIsDeleted(weworkChatRoom.getIsDeleted());
                        }
                        chatRoomBasicInfos.add(info);
                    });
                }
                list.add(dto);
            });
            return list;
        }
        return Lists.newArrayList();
    }

    /**
     * Switches the enabled flag of a validated join-group reply. It writes only when the flag
     * actually differs, so a request that changes nothing leaves updateBy and updateTime
     * untouched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enable(EnableConfigReqDto req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        log.info("enable JoinGroupReply:{}, operatorId:{}", req, currentUserInfo.getId());
        Preconditions.checkArgument(Objects.nonNull(req.getId()), "配置id不能为空");
        req.validate();

        Long bizId = currentUserInfo.getBizId();
        String corpId = currentUserInfo.getCorpId();
        LogicAutoReply autoReply = validate(bizId, corpId, req.getId());
        if (!autoReply.getIsEnabled().equals(req.getIsEnabled())) {
            autoReply.setIsEnabled(req.getIsEnabled());
            autoReply.setUpdateBy(currentUserInfo.getId());
            autoReply.setUpdateTime(new Date());
            logicAutoReplyMapper.updateByPrimaryKeySelective(autoReply);
        }
    }

    /**
     * Soft-deletes the reply, its config and all its room bindings together. The lookup is scoped
     * by bizId and corpId. When it finds nothing, the call does nothing instead of throwing, so
     * repeating it is harmless.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void del(ConfigIdReqDto req) {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "用户未登陆");
        log.info("del JoinGroupReply:{}, operatorId:{}", req, currentUserInfo.getId());
        req.validate();

        LogicAutoReply autoReply = logicAutoReplyMapper.selectById(currentUserInfo.getBizId(), currentUserInfo.getCorpId(), req.getId());
        if (Objects.nonNull(autoReply)) {
            logicAutoReplyMapper.logicDeleteById(req.getId(), currentUserInfo.getId());
            logicJoinGroupReplyConfigMapper.logicDeleteByReplyId(autoReply.getId(), currentUserInfo.getId());
            logicReplyChatRoomIdMapper.logicDeleteByReplyId(autoReply.getId(), currentUserInfo.getId());
        }
    }

    /**
     * Builds an unsaved reply row whose id stays null until insertSelective. The create and update
     * fields share one timestamp and one user, and the digest is taken over the same serialized
     * string that is stored.
     */
    private LogicAutoReply buildReply(CurrentUserInfo currentUserInfo, Collection<AutoReplyMessageDto> list) {
        Long bizId = currentUserInfo.getBizId();
        String corpId = currentUserInfo.getCorpId();
        Long userId = currentUserInfo.getId();
        Date date = new Date();
        LogicAutoReply reply = new LogicAutoReply();
        reply.setBizId(bizId);
        reply.setCorpId(corpId);
        reply.setReplyType(AutoReplyType.JOIN_GROUP.getValue());
        String message = replyMessageDtoService.toReplyMessageStr(list);
        reply.setMessage(message);
        reply.setDigest(SHA1Utils.digest(message));
        reply.setCreateBy(userId);
        reply.setUpdateBy(userId);
        reply.setCreateTime(date);
        reply.setUpdateTime(date);
        return reply;
    }

    /**
     * Builds an unsaved config row tied to replyId, with create and update stamps set from one
     * timestamp and the current user.
     */
    private LogicJoinGroupReplyConfig buildReplyConfig(CurrentUserInfo currentUserInfo, Long replyId, Integer timeIntervalMin,
                                                       Integer timeIntervalMax, Integer memberInterval, Integer isAtMember) {
        Long bizId = currentUserInfo.getBizId();
        String corpId = currentUserInfo.getCorpId();
        Long userId = currentUserInfo.getId();
        Date date = new Date();

        LogicJoinGroupReplyConfig replyConfig = new LogicJoinGroupReplyConfig();
        replyConfig.setBizId(bizId);
        replyConfig.setCorpId(corpId);
        replyConfig.setReplyId(replyId);
        replyConfig.setTimeIntervalMin(timeIntervalMin);
        replyConfig.setTimeIntervalMax(timeIntervalMax);
        replyConfig.setMemberInterval(memberInterval);
        replyConfig.setIsAtMember(isAtMember);
        replyConfig.setCreateBy(userId);
        replyConfig.setUpdateBy(userId);
        replyConfig.setCreateTime(date);
        replyConfig.setUpdateTime(date);
        return replyConfig;
    }

    /**
     * Produces one relation row per room of the account. A null or empty room set gives an empty
     * list, since CollectionUtils.isNotEmpty is false for both.
     */
    private List<LogicReplyChatRoomId> buildReplyChatRoomRelation(CurrentUserInfo currentUserInfo,
                                                                  Long replyId,
                                                                  WeworkIdChatRoomIdDto chatRoomDto) {
        Set<String> chatRoomIds = chatRoomDto.getChatRoomIds();
        if (CollectionUtils.isNotEmpty(chatRoomIds)) {
            List<LogicReplyChatRoomId> list = Lists.newArrayListWithExpectedSize(chatRoomIds.size());
            chatRoomIds.forEach(chatRoomId -> list.add(buildReplyChatRoomRelation(currentUserInfo, replyId, chatRoomDto.getWeworkId(), chatRoomId)));
            return list;
        }
        return Lists.newArrayList();
    }

    /**
     * Fills the scope, link and audit fields of one relation row; its id stays unset until the
     * batch insert.
     */
    private LogicReplyChatRoomId buildReplyChatRoomRelation(CurrentUserInfo currentUserInfo,
                                                            Long replyId,
                                                            String weworkId,
                                                            String chatRoomId) {
        Long bizId = currentUserInfo.getBizId();
        String corpId = currentUserInfo.getCorpId();
        Long userId = currentUserInfo.getId();
        Date date = new Date();
        LogicReplyChatRoomId logicReplyChatRoomId = new LogicReplyChatRoomId();
        logicReplyChatRoomId.setBizId(bizId);
        logicReplyChatRoomId.setCorpId(corpId);
        logicReplyChatRoomId.setReplyId(replyId);
        logicReplyChatRoomId.setWeworkId(weworkId);
        logicReplyChatRoomId.setChatRoomId(chatRoomId);
        logicReplyChatRoomId.setCreateBy(userId);
        logicReplyChatRoomId.setUpdateBy(userId);
        logicReplyChatRoomId.setCreateTime(date);
        logicReplyChatRoomId.setUpdateTime(date);
        return logicReplyChatRoomId;
    }

    /**
     * Guard used by mod, detail and enable. The row must exist for this bizId and corpId and must
     * be of join-group type; otherwise IllegalArgumentException is thrown, and a null type also
     * fails the check.
     */
    private LogicAutoReply validate(Long bizId, String corpId, Long id) {
        LogicAutoReply autoReply = logicAutoReplyMapper.selectById(bizId, corpId, id);
        Preconditions.checkArgument(Objects.nonNull(autoReply), "回复配置不存在");
        Integer replyType = autoReply.getReplyType();
        Preconditions.checkArgument(Objects.nonNull(replyType) && replyType.equals(AutoReplyType.JOIN_GROUP.getValue()),
                "回复类型不匹配");
        return autoReply;
    }

}
