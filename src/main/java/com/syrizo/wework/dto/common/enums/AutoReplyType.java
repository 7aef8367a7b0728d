package com.syrizo.wework.dto.common.enums;

/**
 * 自动回复类型。
 * Stored as the reply_type of an auto-reply row; callers compare it with Integer.equals, so the
 * value is a plain int that boxes to Integer.
 */
public enum AutoReplyType {

    /**
     * 1:加好友自动回复
     */
    ADD_FRIEND(1),

    /**
     * 2:入群自动回复
     */
    JOIN_GROUP(2);

    /**
     * Values 1 and 2 are stored as reply_type, so renumbering misreads existing rows.
     */
    private final int value;

    AutoReplyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
