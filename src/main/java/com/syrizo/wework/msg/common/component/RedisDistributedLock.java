/*
 * Takes and releases a Redis lock under one configured key prefix; lock must succeed before the
 * guarded work runs, and unlock must be given the same key afterwards.
 */
package com.syrizo.wework.msg.common.component;

import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis 分布式锁 (SET NX EX): 取不到锁时每 sleepMillis 重试, 共 retryTimes 次, 仍取不到则抛出
 */
@Component
public class RedisDistributedLock {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;

    /**
     * Example: retryTimes 3 with sleepMillis 100 tries three times and sleeps after each miss, the
     * last included, so it throws after about 300 ms; retryTimes 0 throws at once.
     */
    public void lock(String key, String value, int retryTimes, long expireSeconds, long sleepMillis) {
        for (int i = 0; i < retryTimes; i++) {
            // Sets the key only if absent, with expireSeconds as its lifetime, so a lock never
            // released still lapses; Boolean.TRUE.equals treats a null reply as failure.
            if (Boolean.TRUE.equals(stringRedisTemplate.opsForValue().setIfAbsent(redisPrefix + key, value, expireSeconds, TimeUnit.SECONDS))) {
                return;
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                // An interrupt keeps the flag set, stops retrying and falls through to the
                // exception below.
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "获取锁失败: " + key);
    }

    /**
     * The same prefix is added here, so callers pass the bare key they gave to lock; the lock
     * value is not consulted.
     */
    public void unlock(String key) {
        stringRedisTemplate.delete(redisPrefix + key);
    }
}
