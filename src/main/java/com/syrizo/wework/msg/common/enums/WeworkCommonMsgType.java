/*
 * Types of common messages; getType supplies the int that goes into WeworkCommonMsg.msgType.
 */
package com.syrizo.wework.msg.common.enums;

/**
 * 公共消息（WeworkCommonMsg）的消息类型
 */
public enum WeworkCommonMsgType {

    /** 通过了微信好友申请 */
    APPLY_ADD_FRIEND_EVENT(1);

    private final int type;

    WeworkCommonMsgType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
