/*
 * Builds CreateRoomContext objects that describe chat room handling for marketing plan groups, and
 * guards per-group work with a Redis distributed lock. queryList loads every create-chat-room
 * config of one plan type in a batch, while getByGroupId loads a single group. Both gather
 * customer label ids and member wework ids, then pass each config row to newContext, which parses
 * its JSON and drops rows that are incomplete or need no room handling. lock and unlock derive the
 * same key from lockKey, so a lock must be released with the same group id it was taken with.
 */
package com.syrizo.wework.marketing.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.common.utils.JacksonUtil;
import com.syrizo.wework.dal.marketing.dto.MarketCreateRoomDto;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanConfigMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupLabelMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanGroupWeworkIdMapper;
import com.syrizo.wework.dto.common.enums.MarketPlanConfigType;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.marketing.dto.ConfigChatRoomDto;
import com.syrizo.wework.marketing.dto.CreateChatRoomConfigDto;
import com.syrizo.wework.marketing.dto.CreateRoomContext;
import com.syrizo.wework.marketing.service.LiveCodeContextService;
import com.syrizo.wework.msg.common.component.RedisDistributedLock;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LiveCodeContextServiceImpl implements LiveCodeContextService {

    private static final Logger log = LoggerFactory.getLogger(LiveCodeContextServiceImpl.class);
    /** 锁 */
    @Autowired
    private RedisDistributedLock lock;
    /** 获取活动群分组 */
    @Autowired
    private MarketingPlanConfigMapper marketingPlanConfigMapper;
    /** 客户标签 */
    @Autowired
    private MarketingPlanGroupLabelMapper marketingPlanGroupLabelMapper;
    /** 成员微信号 */
    @Autowired
    private MarketingPlanGroupWeworkIdMapper marketingPlanGroupWeworkIdMapper;


    /**
     * The key is per plan group: groupId 42 gives "mp:cr:lock:42", and a null groupId formats as
     * "mp:cr:lock:null".
     */
    private String lockKey(final Long groupId) {
        final String key = String.format("mp:cr:lock:%d", groupId);
        return key;
    }
    @Override
    public void lock(final Long groupId) {
        final String key = this.lockKey(groupId);
        // The empty value and numeric options go straight to RedisDistributedLock. unlock releases
        // by key alone, so it pairs with a lock on the same group.
        this.lock.lock(key, "", 50, 10L, 200L);
    }
    @Override
    public void unlock(final Long groupId) {
        final String key = this.lockKey(groupId);
        this.lock.unlock(key);
    }

    @Override
    public List<CreateRoomContext> queryList(final MarketingPlanType planType) {
        // 1、获取活动分组列表
        int configType = MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue();
        // Counting first lets a plan type with no configs return before the select runs. The count
        // also sizes the result list.
        int count = this.marketingPlanConfigMapper.countMarketCreateRoomDto(planType.getValue(), configType);
        if (count <= 0) {
            return  Collections.emptyList();
        }
        List<MarketCreateRoomDto> list;
        list = marketingPlanConfigMapper.selectMarketCreateRoomDto(planType.getValue(), configType);
        // 2、客户标签
        Set<Long> groupIds = list.stream().map(it -> it.getPlanGroupId()).collect(Collectors.toSet());
        // Labels for all groups are fetched in one query keyed by group id. A group missing from
        // that map gets null from get below, and its context then carries null labelIds.
        Map<Long, List<String>> labelMap = this.marketingPlanGroupLabelMapper.queryByGroupIds(groupIds);
        // 3、导购微信号
        Set<Long> weworkGroupIds = list.stream()
                .filter(it -> it.getPlanType().intValue() == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue())
                .map(it -> it.getPlanGroupId())
                .collect(Collectors.toSet());
        // Only WEWORK_DYNAMIC_QRCODE rows need member wework ids. When there are none, the lookup
        // is skipped and the empty map makes every get below return null.
        Map<Long, List<String>> weworkIdMap = Collections.emptyMap();
        if (CollectionUtils.isNotEmpty(weworkGroupIds)) {
            weworkIdMap = this.marketingPlanGroupWeworkIdMapper.queryWeworkIdByGroupIds(weworkGroupIds);
        }
        // 4、构造结果
        List<CreateRoomContext> result = Lists.newArrayListWithCapacity(count);
        for (MarketCreateRoomDto dto : list) {
            // 4.1、客户标签
            List<String> labelIds = labelMap.get(dto.getPlanGroupId());
            List<String> weworkIds = weworkIdMap.get(dto.getPlanGroupId());
            // Rows that newContext rejects come back as null and are skipped, so the result can be
            // shorter than count.
            CreateRoomContext ctx = this.newContext(dto, labelIds, weworkIds);
            if (ctx == null) {
                continue;
            }
            result.add(ctx);
        }
        return result;
    }

    @Override
    public CreateRoomContext getByGroupId(final Long planGroupId) {
        int configType = MarketPlanConfigType.CREATE_CHAT_ROOM_CONFIG.getValue();
        MarketCreateRoomDto dto = this.marketingPlanConfigMapper.getMarketCreateRoomDto(planGroupId, configType);
        // A missing or deleted group yields null, and the QR code request path treats that as an
        // expired plan.
        if (dto == null) {
            log.info("活动分组不存在或已删除, planGroupId={}", planGroupId);
            return null;
        }
        // Unlike queryList, the single-group path looks up wework ids whatever the plan type.
        List<String> labelIds = this.marketingPlanGroupLabelMapper.queryByGroupId(planGroupId);
        List<String> weworkIds = marketingPlanGroupWeworkIdMapper.queryWeworkIdByGroupId(planGroupId);
        return this.newContext(dto, labelIds, weworkIds);
    }

    /** 构建活动上下文*/
    private CreateRoomContext newContext(final MarketCreateRoomDto params, final List<String> labelIds, final List<String> weworkIds) {
        // Each check below returns null instead of throwing, so one bad row never aborts a batch.
        // A context is built only when all of these hold: the plan type is known, the JSON parses,
        // both flags are set, at least one flag is true, and createChatRoomConfig is present.
        if (params == null) {
            return null;
        }
        // 检查类型合理
        MarketingPlanType planType = MarketingPlanType.getType(params.getPlanType());
        if (planType == null) {
            log.warn("未知的活动类型, planId={}, planType={}", params.getPlanId(), params.getPlanType());
            return null;
        }
        // 检查配置不为空
        if (StringUtils.isBlank(params.getConfigJson())) {
            log.error("建群配置参数为空, id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            return null;
        }
        // 解析建群配置
        ConfigChatRoomDto config = null;
        try {
            // A parse exception is swallowed and shows up as a null config. The next check handles
            // it together with JSON that maps to null.
            config = JacksonUtil.str2Obj(params.getConfigJson(), ConfigChatRoomDto.class);
        } catch (Exception ignore) {}
        if (config == null) {
            log.warn("建群配置解析失败, id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            return null;
        }
        // 检查配置的完整性
        if (config.getIsUseCreateChatRoom() == null || config.getIsUseSelectChatRoom() == null) {
            // Both flags are Boolean, and null means the config is incomplete. Rejecting it here
            // keeps the next test from unboxing a null.
            log.warn("建群配置解析失败, id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            return null;
        }
        // For example, create=false and select=false means the group needs no room handling, so it
        // is dropped at debug level rather than reported as an error.
        if (!config.getIsUseCreateChatRoom() && !config.getIsUseSelectChatRoom()) {
            log.debug("既不自动建群, 也不使用客户选择的群。id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            // 既不用新建群, 也不用选择群, 不用理会
            return null;
        }
        // 发送群二维码配置
        CreateChatRoomConfigDto createConfig = config.getCreateChatRoomConfig();
        if (createConfig == null) {
            log.warn("建群参数为空，无法建群。id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            return null;
        }
        // For dynamic QR code plans, a group passes only when isConfigChatRoomCard is exactly
        // true; null or false drops it. Other plan types skip this test.
        if (planType == MarketingPlanType.WEWORK_DYNAMIC_QRCODE && (createConfig.getIsConfigChatRoomCard() == null || !createConfig.getIsConfigChatRoomCard())) {
            // 无需发送群卡片，不需要刷新群数据
            log.debug("无需发送群卡片，不需要刷新群数据。id={}, planId={}, planGroupId={}, json={}", params.getId(), params.getPlanId(), params.getPlanGroupId(), params.getConfigJson());
            return null;
        }
        // 构建上下文对象
        CreateRoomContext ctx = new CreateRoomContext();
        // The label and wework id lists are stored as given, possibly null. The room naming
        // fields, group size limit and percent, and ownerId all come from createChatRoomConfig.
        ctx.setId(params.getId());
        ctx.setBizId(params.getBizId());
        ctx.setCorpId(params.getCorpId());
        ctx.setPlanId(params.getPlanId());
        ctx.setPlanType(planType);
        ctx.setPlanGroupId(params.getPlanGroupId());
        ctx.setLabelIds(labelIds);
        ctx.setWeworkIds(weworkIds);
        // 建群配置
        ctx.setIsUseSelectChatRoom(config.getIsUseSelectChatRoom());
        ctx.setIsUseCreateChatRoom(config.getIsUseCreateChatRoom());
        ctx.setIsConfigChatRoomCard(createConfig.getIsConfigChatRoomCard());
        ctx.setGroupNumberLimit(createConfig.getGroupNumberLimit());
        ctx.setGroupNumberPercent(createConfig.getGroupNumberPercent());
        ctx.setPrefix(createConfig.getPrefix());
        ctx.setStartNum(createConfig.getStartNum());
        ctx.setSuffix(createConfig.getSuffix());
        ctx.setOwnerId(createConfig.getOwnerId());
        return ctx;
    }




}
