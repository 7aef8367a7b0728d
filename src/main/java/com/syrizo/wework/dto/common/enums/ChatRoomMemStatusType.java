/*
 * Two-valued membership status of a chat room member, each with an external code and a
 * description; there is no reverse lookup.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 活码群成员的状态（对外的值，market_chat_room_member.status 加 1）。
 */
public enum ChatRoomMemStatusType {

    /** 1:在群中 */
    JOIN_CHAT_ROOM(1, "在群中"),

    /** 2:已退群 */
    QUIT_CHAT_ROOM(2, "已退群");

    private final int value;

    private final String desc;

    ChatRoomMemStatusType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
