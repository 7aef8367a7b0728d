/*
 * Pairs each export-facing join status with its stored integer and display text; getType turns a
 * stored Integer back into a constant.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.Arrays;

/**
 * 活码群成员的入群状态（导出用，对外的值）。
 */
public enum JoinChatRoomStatusType {

    /** 1:已入群 */
    JOINED(1, "已入群"),

    /** 2:已退群 */
    QUITTED(2, "已退群");

    private final int value;

    private final String desc;

    JoinChatRoomStatusType(int value, String desc) {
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
     * The constant of this value, null when there is none.
     */
    public static JoinChatRoomStatusType getType(Integer value) {
        // The null check runs before the comparison unboxes value, so a null argument gives null
        // instead of throwing; an unlisted value such as 3 matches nothing and also gives null.
        return Arrays.stream(values()).filter(t -> value != null && t.value == value).findFirst().orElse(null);
    }
}
