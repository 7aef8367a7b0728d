/*
 * Message types for the database queue, each with the int code stored for it.
 */
package com.syrizo.wework.msg.common.enums;

/**
 * 数据库队列的消息类型
 */
public enum QueueType {

    /** 待处理的通过微信好友回调 */
    AcceptWxFriend(1);

    private final int type;

    QueueType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
