/*
 * Rate-limited operation kinds, each with the integer value that identifies it and a display
 * label.
 */
package com.syrizo.wework.link.common_dto.enums;

/**
 * 限流的操作类型
 */
public enum OpType {

    /** 建群 */
    OP_ADD_GROUP(1, "建群"),
    /** 通过好友 */
    OP_ACCEPT_FRIEND(2, "通过好友");

    int value;
    String desc;

    OpType(int value, String desc) {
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
