package com.syrizo.wework.link.common.enums;

/**
 * Redisson 锁的类型
 */
public enum RedissonLockType {
    /** 可重入锁 */
    ReentrantLock,
    /** 公平锁 */
    FairLock
}
