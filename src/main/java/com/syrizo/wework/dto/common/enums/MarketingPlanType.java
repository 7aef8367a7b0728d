/*
 * Plan kinds with their stored integers; a static map, filled once when the class loads, gives a
 * direct lookup from an Integer back to its constant.
 */
package com.syrizo.wework.dto.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * 营销计划（活码）类型：1 员工活码（加好友），2 群活码（进群）
 */
public enum MarketingPlanType {

    WEWORK_DYNAMIC_QRCODE(1), // 员工活码
    CHAT_ROOM_DYNAMIC_QRCODE(2), // 群活码
    ;

    private final int value;

    /**
     * Filled by the static block below, so every constant is present before getType can be called.
     */
    private static final Map<Integer, MarketingPlanType> map = Maps.newHashMap();

    static {
        for (MarketingPlanType e : MarketingPlanType.values()) {
            map.put(e.value, e);
        }
    }

    MarketingPlanType(int value) {
        this.value = value;
    }

    /**
     * 未知或为空时为 null。
     */
    public static MarketingPlanType getType(Integer value) {
        // HashMap accepts a null key in get, which is why a null argument returns null instead of
        // throwing.
        return map.get(value);
    }

    public int getValue() {
        return value;
    }
}
