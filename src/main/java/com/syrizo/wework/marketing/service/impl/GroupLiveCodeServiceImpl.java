/*
 * Keeps one group chat in service per live-code plan group and rotates to a ready spare when that
 * chat is no longer usable. start loads the active contexts of the CHAT_ROOM_DYNAMIC_QRCODE plan
 * type and passes each to refreshGroup, which holds a per-group lock around the work. If a group
 * has no RUNNING or READY rooms, a room is created; otherwise refresh first screens the READY
 * rooms in valid and then checks the RUNNING room's report record, deletion flag, member count and
 * QR code. Any failed check marks the room USED, clears the group's cached QR code and calls
 * moveToNext, while a healthy room gets its QR code re-cached and possibly a spare created.
 * findFirstReady and marketUsedBefore scan the mapper's list from its end, so its order decides
 * which rooms are chosen.
 */
package com.syrizo.wework.marketing.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.wework.dto.QrCodeResult;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.service.ChatRoomLabelService;
import com.syrizo.wework.marketing.service.GroupLiveCodeService;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.marketing.service.MarketChatRoomQrCodeService;
import com.syrizo.wework.marketing.service.MarketCreateRoomService;
import com.syrizo.wework.marketing.service.MarketingWarnService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 群活码相关逻辑
 */
@Service
public class GroupLiveCodeServiceImpl implements GroupLiveCodeService {

    private static final Logger log = LoggerFactory.getLogger(GroupLiveCodeServiceImpl.class);

    /**
     * 半小时未上报的群，认为不正常
     */
    private static final Long DEADTIME = 30 * 60L;

    @Autowired
    private MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;

    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;

    @Autowired
    private MarketingWarnService marketingWarnService;

    @Autowired
    private MarketCreateRoomService marketCreateRoomService;

    @Autowired
    private LiveCodeContextService liveCodeContextService;

    @Autowired
    private MarketChatRoomQrCodeService marketChatRoomQrCodeService;

    @Autowired
    private ChatRoomLabelService chatRoomLabelService;

    @Override
    public void start() {
        // Each returned context is refreshed on its own; an empty result ends the run without
        // touching any group.
        List<CreateRoomContext> list = liveCodeContextService.queryList(MarketingPlanType.CHAT_ROOM_DYNAMIC_QRCODE);
        if (CollectionUtils.isEmpty(list)) {
            log.debug("没有生效中的群活码建群配置");
            return;
        }
        log.info("刷新群活码建群配置。\n{}", CreateRoomContext.printContext(list));
        // refreshGroup catches its own exceptions, so a failing group does not stop the loop over
        // the remaining contexts.
        for (CreateRoomContext ctx : list) {
            refreshGroup(ctx);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    public void refreshGroup(CreateRoomContext ctx) {
        // The unlock sits in finally, so the group's lock is released whether lock, a query,
        // create or refresh throws.
        try {
            // 加锁
            liveCodeContextService.lock(ctx.getPlanGroupId());

            // 检查当前有多少在用的群、准备好的群
            List<Integer> statuses = Lists.newArrayList(MarketChatRoomStatus.RUNNING.getValue(), MarketChatRoomStatus.READY.getValue());
            // The rows and the count come from two separate queries with the same filter; only the
            // count decides between creating a room and refreshing, e.g. count 0 leads to create
            // even if list is non-empty.
            List<MarketChatRoom> list = marketChatRoomMapper.queryByGroupIdStatuses(ctx.getPlanGroupId(), statuses);
            int count = marketChatRoomMapper.countByGroupIdStatuses(ctx.getPlanGroupId(), statuses);

            log.info("刷新群活码, planGroupId={}, weworkId={}", ctx.getPlanGroupId(), ctx.getOwnerId());
            if (count <= 0) {
                log.info("当前没有可用的群, planGroupId={}", ctx.getPlanGroupId());
                // A creation failure is logged and swallowed here, so the outer catch and the
                // caller never see it.
                try {
                    // 当前没有可用的群，建群
                    marketCreateRoomService.create(ctx);
                } catch (Exception e) {
                    log.error("建群失败", e);
                }
            } else {
                try {
                    refresh(ctx, list);
                } catch (Exception e) {
                    log.error("刷新群失败", e);
                }
            }
        } catch (Exception e) {
            log.error("刷新活码分组失败", e);
        } finally {
            // 解锁
            liveCodeContextService.unlock(ctx.getPlanGroupId());
        }
    }

    /**
     * 校验当前在用的群，筛选排队的群
     *
     * @param ctx
     * @param list
     */
    private void refresh(CreateRoomContext ctx, List<MarketChatRoom> list) {

        // 校验排队的群，收集可用的二维码
        Map<String, QrCodeResult> qrCodeMap = valid(ctx, list);

        // 查询当前在使用的群
        MarketChatRoom running = marketChatRoomMapper.getLatestByGroupIdStatus(ctx.getPlanGroupId(), MarketChatRoomStatus.RUNNING.getValue());
        // With no RUNNING room, the group's cached QR code is cleared before a READY room is
        // promoted or a new one is created.
        if (running == null) {
            // 当前没有使用的群，切换到下一个
            log.info("当前没有正在使用的群，切换到下一个。");

            marketChatRoomQrCodeService.deleteCache(ctx.getPlanGroupId());
            moveToNext(ctx, list, qrCodeMap);
            return;
        }

        // 查询当前使用群上报信息
        String weworkId = running.getWeworkId();
        String chatRoomId = running.getChatRoomId();
        // The report lookup is keyed by the wework account, chat room, bizId and corpId together,
        // so a record under another biz or corp is not found.
        WeworkReportChatRoom chatRoomInfo = weworkReportChatRoomMapper.getByWeworkIdAndChatRoomId(weworkId, chatRoomId, ctx.getBizId(), ctx.getCorpId());

        // 需要判断一下当前在用群的时效性
        if (chatRoomInfo == null) {
            // 当前群上报信息不存在
            if (dead(running)) {
                // 当前群已保存较长时间但还是未上报，推送告警，并切换下一个群。
                marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
                marketChatRoomQrCodeService.deleteCache(ctx.getPlanGroupId());
                moveToNext(ctx, list, qrCodeMap);
            } else {
                // 群刚被创建，上报消息尚未同步，等待下一轮执行
                log.warn("群不存在，疑似自动建群操作和上报群数据之间存在延迟。bizId={}, weworkId={}, chatRoomId={}。建群时间:{}, 计划等待 {} 秒",
                        ctx.getBizId(), weworkId, chatRoomId, running.getCreateTime(), DEADTIME);
            }

            // Both branches stop here, so a room without a report record is never checked for
            // members or QR code in this run.
            return;
        }

        // A null flag counts as not deleted; any non-zero value counts as deleted.
        if (chatRoomInfo.getIsDeleted() != null && chatRoomInfo.getIsDeleted() != 0) {

            // 群已删除
            log.warn("群不存在或已删除。weworkId={}, chatRoomId={}, planGroupId={}",
                    weworkId, chatRoomId, running.getPlanGroupId());

            marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
            marketChatRoomQrCodeService.deleteCache(ctx.getPlanGroupId());
            moveToNext(ctx, list, qrCodeMap);
            return;
        }

        // 获取当前在用群的成员数量
        int memberCount = weworkChatRoomRelationMapper.getMemberCount(chatRoomId);
        log.info("当前使用群, id={}, chatRoomId={}, member={}", running.getId(), chatRoomId, memberCount);

        // 需要判断成员
        if (ctx.shouldRefresh(memberCount)) {
            // 群人数已满
            marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
            // valid applies the same shouldRefresh test to READY rooms, so a room that fails it is
            // never promoted by moveToNext.
            marketChatRoomQrCodeService.deleteCache(ctx.getPlanGroupId());
            moveToNext(ctx, list, qrCodeMap);
            return;
        }

        // 查询当前群的二维码
        QrCodeResult qrCode = marketChatRoomQrCodeService.getQrcode(ctx, chatRoomId);
        // A null result means no usable code for the running room, so it is retired exactly like a
        // full or deleted room.
        if (qrCode == null) {
            // 二维码不存在或者过期了，标识为已使用
            log.info("二维码不存在或已过期，标识为已使用，并尝试切换到下一个群二维码。chatRoomId={}", chatRoomId);

            marketCreateRoomService.changeStatus(running, MarketChatRoomStatus.USED);
            marketChatRoomQrCodeService.deleteCache(ctx.getPlanGroupId());
            moveToNext(ctx, list, qrCodeMap);
            return;
        }

        // 更新二维码缓存
        marketChatRoomQrCodeService.cacheQrcode(ctx.getPlanGroupId(), chatRoomId, qrCode.getQrcode());

        // 检测当前群人数达到限制，准备下一个群
        if (ctx.shouldCreate(memberCount)) {
            // 检测 READY 状态中是否有群
            MarketChatRoom chatRoom = findFirstReady(list);
            // A spare is created only when shouldCreate holds and the list has no READY room left,
            // so a run adds at most one spare here.
            if (chatRoom == null) {
                // 提前建群
                marketCreateRoomService.create(ctx);
            }
        }
    }

    /**
     * 校验各个群是否满足配置，以及未使用的二维码是否存在或有效
     *
     * @param context
     * @param list
     * @return 群ID到可用二维码的映射
     */
    private Map<String, QrCodeResult> valid(CreateRoomContext context, List<MarketChatRoom> list) {

        // 查询准备好的群ID
        Set<String> chatRoomIds = getReadyRoomIds(list);
        // With no READY rooms the map is empty, and moveToNext then finds nothing to promote and
        // creates a room.
        if (CollectionUtils.isEmpty(chatRoomIds)) {
            return Collections.emptyMap();
        }

        // 查询群成员数量
        Map<String, Integer> memberCountMap = weworkChatRoomRelationMapper.getMemberCountMap(chatRoomIds);
        Map<String, QrCodeResult> result = Maps.newHashMap();

        // 校验群成员数量、查询二维码
        for (MarketChatRoom target : list) {
            // Only READY rows are screened; RUNNING rows in the same list are left to refresh.
            if (target.getStatus() != MarketChatRoomStatus.READY.getValue()) {
                continue;
            }
            String chatRoomId = target.getChatRoomId();
            // A room missing from the count map is treated as having 0 members, so it passes the
            // limit check.
            Integer memberCount = memberCountMap.getOrDefault(chatRoomId, 0);

            if (context.shouldRefresh(memberCount)) {
                // 校验群成员数量
                marketCreateRoomService.abandon(target, "群成员数量超过限制。限制:" + context.getMemberCountLimit() + ", 当前人数:" + memberCount);
                log.warn("群成员数量超限，删除此群。chatRoomId={}, memberCount={}", chatRoomId, memberCount);
                continue;
            }

            // A READY room that passes the member check but has no code is abandoned and left out
            // of the result map.
            QrCodeResult qrcode = marketChatRoomQrCodeService.getQrcode(context, chatRoomId);
            if (qrcode == null) {
                // 二维码不存在，或者过期了
                marketCreateRoomService.abandon(target, "群二维码未上报或已过期");
                log.warn("二维码不存在或已过期，标识为废弃。chatRoomId={}", chatRoomId);
                continue;
            }

            // The map is keyed by chat room ID and holds only READY rooms that passed both checks;
            // moveToNext abandons any READY room not in it.
            result.put(chatRoomId, qrcode);
        }

        return result;
    }

    /**
     * 检查这个群是否已经废弃
     *
     * @param target
     * @return
     */
    private boolean dead(MarketChatRoom target) {
        // Age is whole seconds by integer division: created 1799.9 s ago gives 1799, below 1800,
        // so not dead; at 1800 s it is dead.
        long time = target.getCreateTime().getTime();
        long lifetime = (System.currentTimeMillis() - time) / 1000;
        if (lifetime >= DEADTIME) {

            log.warn("群信息太长时间未上报。weworkId={}, chatRoomId={}, planGroupId={}",
                    target.getWeworkId(),
                    target.getChatRoomId(),
                    target.getPlanGroupId());

            // Returning true also logs and sends an alert each time, so a room that stays
            // unreported is alerted on every run until it is marked USED.
            marketingWarnService.weworkAlert(target.getPlanId(), target.getWeworkId(), -1, "群信息太长时间未上报。chatRoomId:" + target.getChatRoomId());
            return true;
        }

        return false;
    }

    /**
     * <p>
     * 1、从 READY 列表末尾起查找有二维码的群，并使用它；
     * 2、没有二维码信息的群，从 READY 列表里放弃掉；
     * 3、若一个群都找不到，创建一个群
     * </p>
     *
     * @param ctx
     * @param list
     * @param qrCodeMap
     */
    private void moveToNext(CreateRoomContext ctx, List<MarketChatRoom> list, Map<String, QrCodeResult> qrCodeMap) {
        // An empty list means no room to promote, so a new room is requested directly.
        if (CollectionUtils.isEmpty(list)) {
            log.info("当前分组下没有可用的群. planGroupId={}", ctx.getPlanGroupId());

            // 没有可用的群，创建一个群
            marketCreateRoomService.create(ctx);
            return;
        }

        // 查找第一个 READY 群
        MarketChatRoom target = null;
        // findFirstReady rescans the whole list on every pass, so the loop relies on abandon
        // leaving the target no longer READY and undeleted in the list; otherwise the same row
        // would be picked again.
        while ((target = findFirstReady(list)) != null) {
            String chatRoomId = target.getChatRoomId();
            QrCodeResult qrCode = qrCodeMap.get(chatRoomId);
            if (qrCode == null) {
                // 这个群没有二维码，放弃
                marketCreateRoomService.abandon(target, "群二维码未上报或已过期");
                log.warn("没有可用的二维码，标识为废弃. chatRoomId={}", chatRoomId);
                continue;
            }

            // 标识当前群为使用中
            marketCreateRoomService.changeStatus(target, MarketChatRoomStatus.RUNNING);

            // 更新二维码缓存
            marketChatRoomQrCodeService.cacheQrcode(ctx.getPlanGroupId(), chatRoomId, qrCode.getQrcode());

            // 更新群标签数据
            chatRoomLabelService.saveLabelIds(ctx.getBizId(), ctx.getCorpId(), chatRoomId, ctx.getLabelIds());

            log.info("使用此群, chatRoomId={}, qrcode={}", chatRoomId, qrCode.getQrcode());

            // 将之前的使用群，标识为 USED
            marketUsedBefore(target, list);
            break;
        }

        // READY 列表全部执行完，但是还是找不到好用的群。
        if (target == null) {
            // target is null only when the loop ended without a break, i.e. every READY room was
            // abandoned.
            log.info("当前分组下没有可用的群. planGroupId={}", ctx.getPlanGroupId());

            // 创建一个群
            marketCreateRoomService.create(ctx);
        }
    }

    /**
     * 从列表末尾起，找出第一个未删除且状态为 READY 的群
     *
     * @param list
     * @return 找不到时返回 null
     */
    private MarketChatRoom findFirstReady(List<MarketChatRoom> list) {
        // Scanning from the end returns the last qualifying row, so which room counts as first
        // depends on the mapper's ordering.
        int size = list.size();
        for (int idx = size - 1; idx >= 0; idx--) {
            MarketChatRoom it = list.get(idx);
            if (it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.READY.getValue()) {
                return it;
            }
        }

        return null;
    }

    /**
     * 找出之前正在使用的群，标识为 USED
     * <p>
     * 从列表末尾起，找到 target 为止。
     * </p>
     *
     * @param target
     * @param list
     */
    private void marketUsedBefore(MarketChatRoom target, List<MarketChatRoom> list) {
        // 将之前的使用群标识为 USED
        List<MarketChatRoom> toUpdate = Lists.newArrayListWithCapacity(list.size());
        int size = list.size();
        for (int idx = size - 1; idx >= 0; idx--) {
            MarketChatRoom it = list.get(idx);
            // Identity comparison: target must be an element of this same list, or the scan runs
            // to the start.
            if (it == target) {
                break;
            }

            // Only rows between the list end and target are demoted. For [A RUNNING, B READY, C
            // RUNNING] with target B, C becomes USED and A is left as is.
            if (it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.RUNNING.getValue()) {
                it.setStatus(MarketChatRoomStatus.USED.getValue());
                toUpdate.add(it);
            }
        }

        // Statuses are set on the in-memory objects first, and the batch update runs only when at
        // least one row changed.
        if (toUpdate.size() > 0) {
            marketChatRoomMapper.batchUpdate(toUpdate);
            log.info("更新群状态为 USED. ids={}", toUpdate.stream()
                    .map(it -> it.getId())
                    .collect(Collectors.toList()));
        }
    }

    /**
     * 查询准备好的群ID
     *
     * @param list
     * @return
     */
    private Set<String> getReadyRoomIds(List<MarketChatRoom> list) {
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptySet();
        }

        // Deleted rows are excluded, and collecting into a set drops duplicate chat room IDs.
        Set<String> chatroomIds = list.stream()
                .filter(it -> it.getIsDeleted() == 0 && it.getStatus() == MarketChatRoomStatus.READY.getValue())
                .map(it -> it.getChatRoomId())
                .collect(Collectors.toSet());
        return chatroomIds;
    }
}
