/*
 * Maps the stored integer of a retry scope to its constant through a static lookup table that is
 * filled once from values().
 */
package com.syrizo.wework.wework.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 重发范围：整个任务的失败明细，或单条明细
 */
public enum MessageSendRetryType {

    TASK(1), // 任务重发
    DETAIL(2), // 明细重发
    ;

    private final Integer value;

    /**
     * Keyed by the boxed value and filled in the static block, which runs after the constants
     * exist, so getType works from its first use.
     */
    private static final Map<Integer, MessageSendRetryType> map = Maps.newHashMap();

    static {
        for (MessageSendRetryType e : MessageSendRetryType.values()) {
            map.put(e.value, e);
        }
    }

    MessageSendRetryType(Integer value) {
        this.value = value;
    }

    /**
     * 未知或为空时为 null。
     */
    public static MessageSendRetryType getType(Integer value) {
        return map.get(value);
    }

    public Integer getValue() {
        return value;
    }
}
