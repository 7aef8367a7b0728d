/*
 * Offers static helpers that take and release a distributed lock keyed by the caller's class,
 * logging failures instead of throwing them. The Spring constructor must run first, because it
 * fills the static field that every helper uses.
 */
package com.syrizo.wework.job.util;

import com.syrizo.wework.msg.common.component.RedisDistributedLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * 功能说明: 任务锁工具类
 * </pre>
 */

@Component
public class JobLockUtil {

    private static final Logger log = LoggerFactory.getLogger(JobLockUtil.class);

    private static final String prefix = "WW_JOB_";

    private static RedisDistributedLock redisLock;

    @Autowired
    public JobLockUtil(RedisDistributedLock redisLock) {
        JobLockUtil.redisLock = redisLock;
    }

    public static boolean tryLock(Object obj) {
        boolean state = false;
        try {
            // The lock counts as taken only if lock returns without throwing; any exception,
            // including one from a null argument, makes this return false.
            redisLock.lock(getLockKey(obj), "", 4, 60, 200);
            state = true;
        } catch (Exception e) {
            log.error("tryLock error", e);
        }
        return state;
    }

    public static boolean tryLockWithExpireSecs(Object obj, int expireSecs) {
        boolean state = false;
        try {
            redisLock.lock(getLockKey(obj), "", 4, expireSecs, 200);
            state = true;
        } catch (Exception e) {
            log.error("tryLock error", e);
        }
        return state;
    }

    public static void unLock(Object obj) {
        try {
            redisLock.unlock(getLockKey(obj));
        } catch (Exception e) {
            log.error("unLock error", e);
        }
    }

    private static String getLockKey(Object obj) {
        // An instance of a class named FooJob gives the key WW_JOB_FooJob, so all instances of one
        // class share a single lock.
        return prefix + obj.getClass().getSimpleName();
    }
}
