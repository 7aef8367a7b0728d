/*
 * Keeps the group chats behind each personal dynamic-QR-code plan group usable, one bot account at
 * a time. start loads the active contexts and passes each to refreshGroup. refreshGroup sets the
 * context's owner to each bot in turn, locks the plan group, and either creates a first room or
 * calls refresh on the bot's RUNNING and READY rooms. refresh has valid soft-delete stale, deleted
 * or full READY rooms in place, then checks the first RUNNING room. From there moveToNext may
 * promote a READY room, mark later RUNNING rooms USED, or create a room. The context's ownerId is
 * state shared by every helper.
 */
package com.syrizo.wework.marketing.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.marketing.service.MarketCreateRoomService;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.marketing.service.WeworkLiveCodeService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 个人活码主逻辑
 * </p>
 */
@Slf4j
@Service
public class WeworkLiveCodeServiceImpl implements WeworkLiveCodeService {

    /**
     * 30 分钟没有上报，算成群被删除了
     */
    public static final long DEADTIME = 1800L;

    @Autowired
    private MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;

    @Autowired
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;

    @Autowired
    private MarketCreateRoomService marketCreateRoomService;

    @Autowired
    private MarketingWarnService marketingWarnService;

    @Autowired
    private LiveCodeContextService liveCodeContextService;


    @Override
    public void start() {

        List<CreateRoomContext> list = liveCodeContextService.queryList(MarketingPlanType.WEWORK_DYNAMIC_QRCODE);

        if (CollectionUtils.isEmpty(list)) {
            log.debug("没有生效中的个人活码建群配置");
            return;
        }

        log.info("刷新个人活码建群配置\n{}", CreateRoomContext.printContext(list));

        // Contexts are handled one after another on this thread; refreshGroup catches failures
        // from locking through refresh for each bot, so one bad bot does not stop the remaining
        // contexts.
        for (CreateRoomContext ctx : list) {

            refreshGroup(ctx);

        }
    }

    /**
     * 会锁住当前的配置
     */
    @Transactional(rollbackFor = Exception.class)
    public void refreshGroup(CreateRoomContext ctx) {

        // 判断当前活码是否需要发送群卡片
        if (ctx.getIsConfigChatRoomCard() == null || !ctx.getIsConfigChatRoomCard()) {
            // A null flag counts as false, so contexts without the card setting are skipped
            // entirely.
            log.info("不用发送群卡片, planGroupId={}", ctx.getPlanGroupId());
            return;
        }

        // 分组下没有绑定机器人
        if (CollectionUtils.isEmpty(ctx.getWeworkIds())) {
            log.info("分组下没有设置机器人, planGroupId={}", ctx.getPlanGroupId());
            return;
        }

        // 查找分组下所有的群
        for (String weworkId : ctx.getWeworkIds()) {
            // One context object is reused for every bot: ownerId is overwritten here, and valid
            // and refresh read it as the current bot id, so it must be set before anything else in
            // the iteration.
            ctx.setOwnerId(weworkId);

            try {
                // The lock is keyed by plan group, not by bot, and is taken and released once per
                // bot iteration; the finally releases it even when the query, create or refresh
                // throws.
                liveCodeContextService.lock(ctx.getPlanGroupId());
                // Only RUNNING and READY rooms are loaded and USED rooms are ignored, so a bot
                // whose rooms are all USED, or which has none, gets a new room created below.
                List<Integer> statuses = Lists.newArrayList(
                        MarketChatRoomStatus.RUNNING.getValue(), MarketChatRoomStatus.READY.getValue());
                List<MarketChatRoom> list = marketChatRoomMapper.queryByGroupIdWeworkIdStatuses(
                        ctx.getPlanGroupId(), weworkId, statuses);

                log.info("刷新个人活码群卡片, planGroupId={}, weworkId={}", ctx.getPlanGroupId(), ctx.getOwnerId());
                // 查看群数量和 当前使用中的群人数
                if (CollectionUtils.isEmpty(list)) {
                    log.info("当前没有可用的群, planGroupId={}", ctx.getPlanGroupId());

                    // 只会创建群, 没有刷新
                    try {
                        // Create and refresh failures are logged and swallowed here, so the loop
                        // still moves on to the next bot.
                        marketCreateRoomService.create(ctx);
                    } catch (Exception e) {
                        log.error("建群失败", e);
                    }
                } else {
                    try {
                        refresh(ctx, list);

                    } catch (Exception e) {
                        log.error("刷新群卡片失败", e);
                    }
                }

            } catch (Exception e) {
                log.error("刷新活码分组失败", e);
            } finally {
                liveCodeContextService.unlock(ctx.getPlanGroupId());
            }

        }

    }

    /**
     * Order matters: valid sets isDeleted on READY entries of this same list, which makes
     * findFirstReady skip them when moveToNext later picks the next room.
     */
    private void refresh(CreateRoomContext ctx, List<MarketChatRoom> list) {

        // 1. 验证超过时间没上报、 超过人数的群
        valid(ctx, list);

        // 2. 定位到第一个正在使用的群
        MarketChatRoom running = findFirstRunning(list);

        // With no RUNNING room, moveToNext promotes a READY room if valid left one, or otherwise
        // creates a room.
        if (running == null) {
            log.info("当前没有正在使用的群，切换到下一个。");
            // 2.1 没有正在使用的, 但是有 READY 的, 则切换到 READY 的群
            moveToNext(ctx, list);
            return;
        }

        // 查询是否存在
        String weworkId = ctx.getOwnerId();
        String chatRoomId = running.getChatRoomId();

        WeworkReportChatRoom chatRoomInfo = weworkReportChatRoomMapper.getByWeworkIdAndChatRoomId(
                weworkId,
                chatRoomId,
                ctx.getBizId(),
                ctx.getCorpId());

        // 2.2 检查当前群是否存在
        if (chatRoomInfo == null) {
            // 如果长时间没有上报, 则移除此群, 并切换到第一个可用的群
            if (dead(running)) {

                // A missing report row retires the room only once dead finds it at least DEADTIME
                // seconds old, and dead also raises an alert; a younger room with no row falls
                // through to the member-count check below.
                marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
                moveToNext(ctx, list);

                return;
            }
        } else if (chatRoomInfo.getIsDeleted() != null && chatRoomInfo.getIsDeleted() != 0) {
            // A report row flagged deleted retires the running room at once, whatever its age, and
            // the next READY room is promoted.
            log.warn("群不存在或已删除。weworkId={}, chatRoomId={}, planGroupId={}",
                    weworkId, chatRoomId, running.getPlanGroupId());

            marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
            moveToNext(ctx, list);

            return;
        }

        // 3. 切换下一个群
        int memberCount = weworkChatRoomRelationMapper.getMemberCount(chatRoomId);
        log.info("当前使用群, id={}, chatRoomId={}, member={}", running.getId(), chatRoomId, memberCount);

        // shouldRefresh is checked first, so a full room moves on to the next one; only otherwise
        // may shouldCreate create a room, and only when no READY room is left in the list.
        if (ctx.shouldRefresh(memberCount)) {
            moveToNext(ctx, list);

        } else if (ctx.shouldCreate(memberCount)) {

            // 建群, 有下一个就不建群, 只在最后一个群新建
            if (findFirstReady(list) == null) {
                marketCreateRoomService.create(ctx);
            }
        }


    }


    /**
     * 清理机器人下 READY 状态的群:
     * 长时间未上报、已删除 或 成员数量超限 的群标记为删除
     *
     * @param context 活码配置
     * @param list    当前机器人的群列表
     */
    private void valid(CreateRoomContext context, List<MarketChatRoom> list) {

        // 机器人下这么多群, 是否存在群被删除了
        Set<String> chatRoomIds = getReadyRoomIds(list);

        // With no READY rooms there is nothing to check, and no query is run with an empty id set.
        if (CollectionUtils.isEmpty(chatRoomIds)) {
            return;
        }

        // These three ids scope both lookups; ownerId must already hold the current bot.
        Long bizId = context.getBizId();
        String corpId = context.getCorpId();
        String weworkId = context.getOwnerId();

        // 查询是否存在
        List<ChatRoomBasicInfoDto> chatRoomInfoList = weworkReportChatRoomMapper.queryByWeworkIdAndChatRoomIds(
                weworkId,
                chatRoomIds,
                corpId,
                bizId);

        // 不存在已删除的两种 不存在的群不一定在 wework_report_chat_room 中，这里可能不存在。
        // 存在已经被删除，这里是1
        Map<String, ChatRoomBasicInfoDto> chatRoomInfoMap = chatRoomInfoList
                .stream().collect(Collectors.toMap(ChatRoomBasicInfoDto::getChatRoomId, it -> it));

        // 查询群成员数量. key 是群聊ID, v是群成员数量
        Map<String, Integer> memberCountMap = weworkChatRoomRelationMapper.getMemberCountMap(chatRoomIds);

        List<MarketChatRoom> toUpdate = Lists.newArrayList();

        // 已删除 或 人数超出 的群, 标记为删除
        for (MarketChatRoom target : list) {

            // RUNNING entries share this list but are skipped here; the running room is checked in
            // refresh instead.
            if (target.getStatus() != MarketChatRoomStatus.READY.getValue()) {
                continue;
            }

            String chatRoomId = target.getChatRoomId();

            // Rooms missing from the report query have no map entry. Collectors.toMap above throws
            // IllegalStateException if the query returned the same chat room id twice, and
            // refreshGroup logs that as a card refresh failure.
            ChatRoomBasicInfoDto chatRoomInfo = chatRoomInfoMap.get(chatRoomId);
            if (chatRoomInfo == null) {
                // 如果长时间没有上报, 则移除此群
                if (dead(target)) {
                    // Marked rooms keep their READY status but get isDeleted 1 and updateBy -1 on
                    // the objects in the list, so findFirstReady skips them for the rest of this
                    // pass.
                    target.setUpdateBy(-1L);
                    target.setIsDeleted(1);
                    toUpdate.add(target);
                    continue;
                }
            } else if (chatRoomInfo.getWasDeleted() != null && chatRoomInfo.getWasDeleted() != 0) {
                // 删除
                log.warn("群不存在或已经被删除。weworkId={}, chatRoomId={}", weworkId, chatRoomId);
                target.setUpdateBy(-1L);
                target.setIsDeleted(1);
                toUpdate.add(target);
                continue;
            }

            // 超出人数限制
            Integer memberCount = memberCountMap.getOrDefault(chatRoomId, 0);
            // A room with no member-count entry is treated as having 0 members; a young room with
            // no report row also reaches this check.
            if (context.shouldRefresh(memberCount)) {
                log.warn("群成员数量超限。chatroomId={}, memberCount={}", chatRoomId, memberCount);
                target.setUpdateBy(-1L);
                target.setIsDeleted(1);
                toUpdate.add(target);
            }
        }

        if (CollectionUtils.isNotEmpty(toUpdate)) {
            List<Long> ids = toUpdate.stream().map(MarketChatRoom::getId).collect(Collectors.toList());
            log.info("批量删除, ids={}", ids);
            // One batched write covers every room marked in the loop; nothing is written when none
            // qualified.
            marketChatRoomMapper.batchUpdate(toUpdate);
        }
    }


    /**
     * 如果群长时间没有上报, 则认为失效
     *
     * @param target entity
     * @return true 表示失效了
     */
    private boolean dead(MarketChatRoom target) {
        // Age is measured from the room's createTime, not from a last report. For example, a room
        // created 31 minutes ago gives 1860000 ms / 1000 = 1860 s, which is at least 1800, so it
        // is dead; at 29 minutes it is 1740 s and the room is kept.
        long time = target.getCreateTime().getTime();
        long lifetime = (System.currentTimeMillis() - time) / 1000;
        if (lifetime >= DEADTIME) {
            log.warn("群信息太长时间未上报。weworkId={}, chatRoomId={}, planGroupId={}",
                    target.getWeworkId(),
                    target.getChatRoomId(),
                    target.getPlanGroupId());
            marketingWarnService.weworkAlert(target.getPlanId(), target.getWeworkId(), -1,
                    "群信息太长时间未上报。chatRoomId:" + target.getChatRoomId());
            return true;
        }

        return false;
    }


    /**
     * refresh only calls this with a non-empty list; the guard makes an empty list create a room
     * directly.
     */
    private void moveToNext(CreateRoomContext ctx, List<MarketChatRoom> list) {

        // 没找到可用的群, 直接建群
        if (CollectionUtils.isEmpty(list)) {
            log.info("当前机器人下没有可用的群. planGroupId={}, weworkId={}", ctx.getPlanGroupId(), ctx.getOwnerId());
            marketCreateRoomService.create(ctx);
            return;
        }

        // 找到第一个 状态是 ready 的
        MarketChatRoom target = null;
        // findFirstReady scans from the end, so the promoted room is the last non-deleted READY
        // room in the order the mapper returned.
        if ((target = findFirstReady(list)) != null) {

            String chatRoomId = target.getChatRoomId();

            // 直接修改状态为 RUNNING
            marketCreateRoomService.changeStatus(target, MarketChatRoomStatus.RUNNING);

            // marketUsedBefore then marks USED only the RUNNING rooms placed after the promoted
            // one in the list.
            log.info("使用此群, chatRoomId={}", chatRoomId);

            // 新群之后的群, 状态如果是 RUNNING, 修改为 USED, 代表用完了
            marketUsedBefore(target, list);

        }

        // 没有可用的群, 建群
        if (target == null) {
            // Reached when no READY room existed or valid flagged every one as deleted.
            log.info("当前机器人下没有可用的群. planGroupId={}, weworkId={}", ctx.getPlanGroupId(), ctx.getOwnerId());
            marketCreateRoomService.create(ctx);
        }


    }

    /**
     * Scans from the front, so with several RUNNING rooms the earliest in list order is the one
     * refresh inspects; returns null when none is left undeleted.
     */
    private MarketChatRoom findFirstRunning(List<MarketChatRoom> list) {
        for (MarketChatRoom it : list) {
            if (it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.RUNNING.getValue()) {
                return it;
            }
        }
        return null;
    }

    /**
     * Scans from the back and returns the last non-deleted READY room, or null when there is none,
     * including when valid flagged every READY entry.
     */
    private MarketChatRoom findFirstReady(List<MarketChatRoom> list) {
        for (int idx = list.size() - 1; idx >= 0; idx--) {
            MarketChatRoom it = list.get(idx);
            if (it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.READY.getValue()) {
                return it;
            }
        }
        return null;
    }

    /**
     * Walks backwards from the end and stops at target, compared by reference, so only entries
     * after target are changed. For example, with A RUNNING, B READY as target and C RUNNING, only
     * C becomes USED and A keeps its status.
     */
    private void marketUsedBefore(MarketChatRoom target, List<MarketChatRoom> list) {
        List<MarketChatRoom> toUpdate = Lists.newArrayListWithCapacity(list.size());

        // 从后往前循环, 遇到目标群为止
        for (int idx = list.size() - 1; idx >= 0; idx--) {
            MarketChatRoom it = list.get(idx);
            if (it == target) {
                break;
            }
            if (it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.RUNNING.getValue()) {
                // 旧群, 修改为 使用过, 且更新
                it.setStatus(MarketChatRoomStatus.USED.getValue());
                toUpdate.add(it);
            }
        }

        // Statuses are changed on the objects in the list first, then only the changed rooms are
        // written in one batch.
        if (toUpdate.size() > 0) {
            marketChatRoomMapper.batchUpdate(toUpdate);
            log.info("更新群状态为 USED. ids={}", toUpdate.stream().map(MarketChatRoom::getId).collect(Collectors.toList()));
        }
    }


    /**
     * 返回可用群的ID set
     * @param list 所有的群
     * @return 返回可用群的ID set
     */
    private Set<String> getReadyRoomIds(List<MarketChatRoom> list) {
        // CollectionUtils.isEmpty covers both null and empty lists, and both give an empty set
        // that valid treats as nothing to check.
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptySet();
        }

        // Duplicate chat room ids collapse into one set entry.
        Set<String> chatroomIds = list.stream()
                .filter(it -> it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.READY.getValue())
                .map(MarketChatRoom::getChatRoomId)
                .collect(Collectors.toSet());

        return chatroomIds;
    }


}
