/*
 * Maps integer codes for a robot's ability to create groups to constants through a lookup table
 * filled once when the class loads.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.HashMap;
import java.util.Map;

public enum RobotCreateChatRoomStatus {

    NORMAL(0, "可建群"),
    OUT_OF_QUOTAS(1, "当日建群额度用尽"),
    NOT_ON_LINE(2, "设备离线"),
    ;

    private static final Map<Integer, RobotCreateChatRoomStatus> cache;

    static {
        cache = new HashMap<>();
        for (RobotCreateChatRoomStatus e : RobotCreateChatRoomStatus.values()) {
            cache.put(e.getValue(), e);
        }
    }

    private int value;
    private String desc;

    RobotCreateChatRoomStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Looks the code up in cache, so getType(1) yields OUT_OF_QUOTAS; codes outside 0 to 2, and
     * null, yield null rather than an exception.
     */
    public static RobotCreateChatRoomStatus getType(Integer status) {
        return cache.get(status);
    }

}
