/*
 * Pairs each way of joining a room with its stored integer and display text; getType maps a stored
 * Integer back to its constant by a linear scan.
 */
package com.syrizo.wework.dto.common.enums;

import java.util.Arrays;

/**
 * 入群方式（market_chat_room_member.join_chat_room_type）。
 */
public enum JoinChatRoomType {

    /** 1:成员直接邀请入群 */
    INVITE(1, "成员邀请入群"),

    /** 2:通过邀请链接入群 */
    LINK(2, "邀请链接入群"),

    /** 3:扫描群二维码入群 */
    QRCODE(3, "扫描群二维码入群");

    private final int value;

    private final String desc;

    JoinChatRoomType(int value, String desc) {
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
    public static JoinChatRoomType getType(Integer value) {
        // The null check comes first because t.value == value unboxes the Integer; null or an
        // unknown code such as 4 leaves the stream empty, so orElse returns null.
        return Arrays.stream(values()).filter(t -> value != null && t.value == value).findFirst().orElse(null);
    }
}
