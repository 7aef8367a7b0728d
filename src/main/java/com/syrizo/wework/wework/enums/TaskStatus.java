/*
 * Task switch with two values, 0 for NORMAL and 1 for BANED, looked up from stored integers
 * through a map filled in the static block.
 */
package com.syrizo.wework.wework.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 群发任务状态：正常或禁用
 */
public enum TaskStatus {

    NORMAL(0), // 正常
    BANED(1), // 禁用
    ;

    private final Integer value;

    /**
     * A HashMap keyed by the boxed value, so getType finds an entry by equals for any Integer
     * holding 0 or 1.
     */
    private static final Map<Integer, TaskStatus> map = Maps.newHashMap();

    static {
        for (TaskStatus e : TaskStatus.values()) {
            map.put(e.value, e);
        }
    }

    TaskStatus(Integer value) {
        this.value = value;
    }

    /**
     * 未知或为空时为 null。
     */
    public static TaskStatus getType(Integer value) {
        return map.get(value);
    }

    public Integer getValue() {
        return value;
    }
}
