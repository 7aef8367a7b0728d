/*
 * Converts an account's online state among its integer code, its display text and the constant, in
 * both directions.
 */
package com.syrizo.wework.dto.common.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum WeworkAccountStatus {
    ON_LINE(1, "在线"),
    OFF_LINE(2, "离线");

    private Integer value;
    private String desc;

    private static Map<Integer, WeworkAccountStatus> map = Maps.newHashMap();

    static {
        for (WeworkAccountStatus type : WeworkAccountStatus.values()) {
            map.put(type.value, type);
        }
    }

    public static WeworkAccountStatus getType(Integer type) {
        return map.get(type);
    }

    /**
     * Scans the constants comparing text, so "离线" returns 2 and unmatched text returns null; desc
     * must be non-null because equals is called on it.
     */
    public static Integer getValueByDesc(String desc) {
        for (WeworkAccountStatus type : WeworkAccountStatus.values()) {
            if (desc.equals(type.getDesc())) {
                return type.getValue();
            }
        }
        return null;
    }

    /**
     * Unboxes the stored Integer, which each constant receives from a literal.
     */
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    WeworkAccountStatus(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
