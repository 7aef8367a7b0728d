/*
 * Two ways a friend was added, each carrying the int stored as an add-friend record's type.
 */
package com.syrizo.wework.msg.common.enums;

/**
 * 加好友的方式（加好友统计记录的 type）
 */
public enum AddFriendType {

    /** 主动添加 */
    INITIATIVE_ADD_FRIEND(1),

    /** 被动添加（对方加我） */
    PASSIVE_ADD_FRIEND(2);

    private final int value;

    AddFriendType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
