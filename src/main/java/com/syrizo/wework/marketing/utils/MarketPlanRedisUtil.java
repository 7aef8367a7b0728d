/*
 * Caches qrcode responses in Redis per plan, group and wework account for 30 seconds, and provides
 * a one-hour set-if-absent lock on qr tokens. Every key starts with the configured
 * spring.redis.key.prefix.
 */
package com.syrizo.wework.marketing.utils;

import com.syrizo.wework.marketing.dto.response.MarketPlanGroupWeworkQrcodeRes;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class MarketPlanRedisUtil {
    private static final Logger log = LoggerFactory.getLogger(MarketPlanRedisUtil.class);
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;
    private static final String LOCK_QR_TOKEN_FORMAT = "%s:lock:qr:token:%s";

    private static final Long LOCK_QR_TOKEN_TIME = 3600L;

    @Autowired
    private RedisTemplate<String, Object> redisTemplate;

    /**
     * Overwrites any existing entry and restarts its 30-second lifetime.
     */
    public void setMarketWeworkInfo(Long planId, Long groupId, String weworkId, MarketPlanGroupWeworkQrcodeRes groupWeworkDto) {
        redisTemplate.opsForValue().set(getRedisKey(planId, groupId, weworkId), groupWeworkDto, 30L, TimeUnit.SECONDS);
    }

    /**
     * Returns null once the entry has expired or was never set. A value of another type fails the
     * cast with ClassCastException.
     */
    public MarketPlanGroupWeworkQrcodeRes getMarketWeworkInfo(Long planId, Long groupId, String weworkId) {
        return (MarketPlanGroupWeworkQrcodeRes) redisTemplate.opsForValue().get(getRedisKey(planId, groupId, weworkId));
    }


    /**
     * A blank weworkId becomes an empty string, so null, "" and spaces share one key; plan 5,
     * group 7 and a null id give the prefix followed by :wework-backend-market:5-7-.
     */
    private String getRedisKey(Long planId, Long groupId, String weworkId) {
        if (StringUtils.isBlank(weworkId)) {
            weworkId = "";
        }
        String suffix = planId + "-" + groupId + "-" + weworkId;
        String format = "%s:wework-backend-market:%s";
        return String.format(format, redisKeyPrefix, suffix);
    }


    /**
     * Only the first caller within 3600 seconds gets true. A null reply or a Redis error returns
     * false, so both are treated as already locked.
     */
    public boolean lockQrToken(String token) {
        String content = String.format(LOCK_QR_TOKEN_FORMAT, LOCK_QR_TOKEN_FORMAT, token);
        String lockKey = redisKeyPrefix + content;
        try {
            Boolean locked = redisTemplate.opsForValue().setIfAbsent(lockKey, "", LOCK_QR_TOKEN_TIME, TimeUnit.SECONDS);
            log.debug("locked={}, key={}", locked, lockKey);
            if (locked == null) {
                return false;
            }
            return locked;
        } catch (Exception e) {
            log.error("Failed lock qr token={}", token, e);
            return false;
        }
    }
}
