/*
 * Two ways of leaving a chat room, each with a code and a description, and a null-tolerant lookup
 * from the code.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.Arrays;

/**
 * 退群方式（market_chat_room_member.quit_chat_room_type）。
 */
public enum ExitChatRoomType {

    /** 1:自己退群 */
    SELF(1, "自己退群"),

    /** 2:被群主或管理员移出 */
    REMOVED(2, "被移出群");

    private final int value;

    private final String desc;

    ExitChatRoomType(int value, String desc) {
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
    public static ExitChatRoomType getType(Integer value) {
        // The null check runs before value is unboxed for ==, so getType(null) returns null
        // instead of throwing. getType(2) gives REMOVED, and getType(3) gives null.
        return Arrays.stream(values()).filter(t -> value != null && t.value == value).findFirst().orElse(null);
    }
}
