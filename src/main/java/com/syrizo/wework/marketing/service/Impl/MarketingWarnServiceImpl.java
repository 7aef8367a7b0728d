/*
 * Keeps per-plan marketing warnings in one Redis hash per plan, with one field per wework account
 * id, each field holding a WarnDto with a code, a message and a millisecond timestamp.
 * warnMarketPlan writes a field, resets the whole key's expiry to warnTimeout seconds, and then
 * starts an asynchronous HTTP alert. The readers getWarnMap and getWarn drop entries older than
 * warnTimeout lazily, deleting them from Redis as they read. getWarnMessage joins the remaining
 * entries with account records and reports the key's expiry as an absolute epoch-millisecond time.
 * The cancel methods remove either one field or the whole key.
 */
package com.syrizo.wework.marketing.service.Impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.utils.HttpClientUtils;
import com.syrizo.wework.dal.marketing.entity.MarketingPlan;
import com.syrizo.wework.dal.marketing.mapper.MarketingPlanMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.marketing.dto.WarnDto;
import com.syrizo.wework.marketing.dto.request.CancelWarnReq;
import com.syrizo.wework.marketing.dto.response.WarnMessageDto;
import com.syrizo.wework.marketing.dto.response.WarnRespDto;
import com.syrizo.wework.marketing.service.MarketingWarnService;
import com.syrizo.wework.msg.common.utils.EnvironmentUtil;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class MarketingWarnServiceImpl implements MarketingWarnService {
    private static final Logger log = LoggerFactory.getLogger(MarketingWarnServiceImpl.class);
    @Value("${alarm.service.url:}")
    private String messageAddUrl;

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Value("${market.create.room.warn.format:mp:w:%d}")
    private String warnKeyFormat;

    //单位S
    @Value("${market.create.room.warn.timeout:1800}")
    private Long warnTimeout;

    /**
     * Sent as the agentId field of every alert request built in weworkAlert.
     */
    @Value("${market.create.room.warn.agentId:1000008}")
    private String warnAgentId;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Autowired
    private WeworkAccountMapper weworkAccountMapper;
    @Autowired
    private MarketingPlanMapper marketingPlanMapper;

    /**
     * Shared by every weworkAlert call, so at most four alert posts run at once and the rest
     * queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(4);

    /**
     * The configured prefix is concatenated with the formatted plan id, e.g. prefix app: with the
     * default format and planId 42 gives app:mp:w:42.
     */
    public String redisKey(Long planId) {
        return redisKeyPrefix + String.format(warnKeyFormat, planId);
    }

    /**
     * getExpire reports the remaining seconds, so 600 seconds left at time T ms gives T + 600000.
     * A missing key, a key without expiry (both non-positive) or a null reply gives null.
     */
    public Long expireTime(Long planId) {
        String redisKey = redisKey(planId);
        Long expire = redisTemplate.getExpire(redisKey);
        if (expire != null && expire > 0) {
            return System.currentTimeMillis() + expire * 1000;
        }
        return null;
    }

    @Override
    public WarnMessageDto getWarnMessage(Long planId) {
        // Read before getWarnMap, which may delete stale fields but never sets the key's expiry.
        Long expireTime = expireTime(planId);
        Map<String, WarnDto> warnMap = getWarnMap(planId);
        if (warnMap == null || warnMap.isEmpty()) {
            return null;
        }
        // Looks up the account records for all listed wework ids in one query.
        List<WeworkAccount> accountList = weworkAccountMapper.queryListByWeworkIds(warnMap.keySet());
        Map<String, WeworkAccount> accountMap;
        if (CollectionUtils.isNotEmpty(accountList)) {
            // Collectors.toMap throws IllegalStateException if two returned accounts share a
            // weworkId.
            accountMap = accountList.stream().collect(Collectors.toMap(it -> it.getWeworkId(), it -> it));
        } else {
            accountMap = Collections.emptyMap();
        }
        List<WarnRespDto> list = Lists.newArrayList();
        warnMap.entrySet().forEach(e -> {
            WarnRespDto dto = new WarnRespDto();
            WeworkAccount account = accountMap.get(e.getKey());
            WarnDto warn = e.getValue();

            dto.setWeworkId(e.getKey());
            // Warnings whose account is not found are still listed, only without nickname, alias
            // and avatar.
            if (account != null) {
                dto.setNickname(account.getNickname());
                dto.setAlias(account.getAlias());
                dto.setAvatar(account.getAvatar());
            }
            dto.setCode(warn.getCode());
            dto.setMsg(warn.getMsg());
            dto.setTimestamp(warn.getTimestamp());
            list.add(dto);
        });
        WarnMessageDto result = new WarnMessageDto();
        result.setExpireTime(expireTime);
        result.setList(list);
        return result;
    }

    @Override
    public Map<String, WarnDto> getWarnMap(Long planId) {
        String redisKey = redisKey(planId);
        HashOperations<String, String, Object> hash = redisTemplate.opsForHash();
        Map<String, Object> map = hash.entries(redisKey);
        // A missing key and an empty hash both lead to the empty map, so this method does not
        // return null.
        if (map != null && !map.isEmpty()) {
            Map<String, WarnDto> result = Maps.newHashMap();
            map.entrySet().forEach(e -> {
                // Fields whose value is not a WarnDto are skipped without being deleted.
                WarnDto dto = toWarnDto(e.getValue());
                if (dto != null) {
                    // Reading has a side effect: expired fields are removed from the hash here.
                    if (warnTimeout(dto)) {
                        hash.delete(redisKey, e.getKey());
                    } else {
                        result.put(e.getKey(), dto);
                    }
                }
            });
            return result;
        }
        return Collections.emptyMap();
    }

    @Override
    public WarnDto getWarn(Long planId, String weworkId) {
        String redisKey = redisKey(planId);
        HashOperations<String, String, Object> hash = redisTemplate.opsForHash();
        // A missing field gives null, which toWarnDto and warnTimeout pass through, so the method
        // returns null.
        Object value = hash.get(redisKey, weworkId);
        WarnDto result = toWarnDto(value);
        if (warnTimeout(result)) {
            hash.delete(redisKey, weworkId);
            result = null;
        }
        return result;
    }

    private WarnDto toWarnDto(Object value) {
        WarnDto result = null;
        if (value == null) {
            return null;
        }
        if (value instanceof WarnDto) {
            result = (WarnDto) value;
        }
        return result;
    }


    /**
     * Compares whole seconds. A timestamp of 5000700 ms truncates to 5000 s; with the default 1800
     * the warning expires once the current time reaches 6800000 ms.
     */
    private boolean warnTimeout(WarnDto warn) {
        if (warn == null) {
            return false;
        }
        if (warn == null || warnTimeout == null || warnTimeout < 0) {
            return false;
        }
        long ttl = warn.getTimestamp() / 1000 + warnTimeout;
        return System.currentTimeMillis() / 1000 >= ttl;
    }

    @Override
    public void warnMarketPlan(Long planId, String weworkId, int code, String msg) {
        WarnDto dto = new WarnDto();
        dto.setCode(code);
        dto.setMsg(msg);
        dto.setTimestamp(System.currentTimeMillis());

        String redisKey = redisKey(planId);
        HashOperations<String, String, Object> hash = redisTemplate.opsForHash();
        // The expiry applies to the whole hash, so each new warning for a plan also extends the
        // life of older fields; that is why the readers check each entry's own age.
        hash.put(redisKey, weworkId, dto);
        if (warnTimeout != null && warnTimeout >= 0) {
            redisTemplate.expire(redisKey, warnTimeout, TimeUnit.SECONDS);
        }
        // The alert follows the cache write; weworkAlert may still return without sending when the
        // URL is blank or the plan is missing.
        log.info("cache market warn redisKey={}, expire={}, key={}, value={}", redisKey, warnTimeout, weworkId, dto);
        // 发送预警消息到企微
        weworkAlert(planId, weworkId, code, msg);
    }

    /**
     * A blank weworkId deletes the whole plan key, clearing every account's warning; otherwise
     * only that account's field goes. A null request or a null id throws IllegalArgumentException.
     */
    @Override
    public void cancalWarnMarketPlan(CancelWarnReq params) {
        log.info("cancel warn with params={}, operatorId={}", params, LoginUtils.getCurrentUserId());
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(params.getId() != null, "活动方案ID为空");

        String redisKey = redisKey(params.getId());
        if (StringUtils.isBlank(params.getWeworkId())) {
            redisTemplate.delete(redisKey);
        } else {
            redisTemplate.opsForHash().delete(redisKey, params.getWeworkId());
        }
    }

    /**
     * Removes a single field with no argument checks.
     */
    @Override
    public void cancalWarnMarketPlan(Long planId, String weworkId) {
        log.info("cancel warn with planId={}, weworkId={}", planId, weworkId);
        String redisKey = redisKey(planId);
        redisTemplate.opsForHash().delete(redisKey, weworkId);
    }

    /**
     * The message text and both database lookups run on the caller's thread; only the HTTP post is
     * handed to the executor. A missing plan stops the alert, while a missing account only leaves
     * out the nickname.
     */
    @Override
    public void weworkAlert(Long planId, String weworkId, int code, String msg) {
        if (StringUtils.isBlank(messageAddUrl)) {
            log.warn("Failed send alert message, wework url is empty");
            return;
        }
        MarketingPlan plan = marketingPlanMapper.selectByPrimaryKey(planId);
        if (plan == null) {
            log.warn("marketing_plan not found with weworkId={}", weworkId);
            return;
        }
        WeworkAccount wechat = weworkAccountMapper.selectByWeworkId(weworkId);
        StringBuilder sb = new StringBuilder();
        sb.append("【活动建群失败】").append("\n");
        sb.append("环境:").append(EnvironmentUtil.getEnvironment()).append("\n");

        sb.append("商户:");
        sb.append("[ID:").append(plan.getBizId()).append("]");
        sb.append("\n");

        sb.append("活动:");
        sb.append(plan.getName()).append("[ID:").append(plan.getCode()).append("]");
        sb.append("\n");

        sb.append("微信号:");
        if (wechat != null) {
            sb.append(wechat.getNickname());
        }
        sb.append("[").append(weworkId).append("]");

        sb.append("\n");
        sb.append("错误信息:").append("[").append(code).append("]").append(msg);

        final String text = sb.toString();
        // Failures inside the task are caught and logged, so the caller never sees whether the
        // alert was delivered.
        executor.execute(() -> {
            Map<String, Object> params = Maps.newHashMap();
            params.put("agentId", warnAgentId);
            params.put("message", text);
            try {
                long time = System.currentTimeMillis();
                String resp = HttpClientUtils.doJsonPost(messageAddUrl, params, "UTF-8", 5000);
                time = System.currentTimeMillis() - time;
                log.info("Send wework message in {} ms, data={}, resp={}", time, params, resp);
            } catch (Exception e) {
                e.printStackTrace();
                log.error("Send wework message failed, url={}, data={}", messageAddUrl, params, e);
            }
        });
    }
}
