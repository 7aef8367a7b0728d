/*
 * Two-valued outcome of adding a friend. The value is the external code, and getType maps a code
 * back to its constant.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.Arrays;

/**
 * 活码加好友的结果（对外的值，market_wework_contact.status 减 1）。
 */
public enum AddFriendStatusType {

    /** 0:未通过 */
    NOT_PASS_ADD_FRIEND(0, "未通过"),

    /** 1:已通过 */
    PASS_ADD_FRIEND(1, "已通过");

    private final int value;

    private final String desc;

    AddFriendStatusType(int value, String desc) {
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
    public static AddFriendStatusType getType(int value) {
        // Scans the constants in declaration order. getType(1) gives PASS_ADD_FRIEND, and any
        // value other than 0 or 1, such as 2, gives null.
        return Arrays.stream(values()).filter(t -> t.value == value).findFirst().orElse(null);
    }
}
