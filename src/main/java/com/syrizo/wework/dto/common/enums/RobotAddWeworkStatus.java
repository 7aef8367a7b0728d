/*
 * Maps integer codes saying whether a robot can currently accept friends to constants, building a
 * code-to-constant lookup once when the class loads.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum RobotAddWeworkStatus {

    NORMAL(0, "可通过好友"),
    OUT_OF_QUOTAS(1, "已达上限"),
    NOT_ON_LINE(2, "设备离线"),
    ;

    /**
     * Filled from values() in the static block and read by getType, so getType(2) returns
     * NOT_ON_LINE while an unknown code or null returns null.
     */
    private static final Map<Integer, RobotAddWeworkStatus> cache;

    static {
        cache = new HashMap<>();
        for (RobotAddWeworkStatus e : RobotAddWeworkStatus.values()) {
            cache.put(e.getValue(), e);
        }
    }

    private int value;
    private String desc;

    RobotAddWeworkStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static RobotAddWeworkStatus getType(Integer status) {
        return cache.get(status);
    }

}
