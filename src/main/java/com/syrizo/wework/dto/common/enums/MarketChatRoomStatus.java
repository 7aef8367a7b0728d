/*
 * Integer codes for the lifecycle of a plan's chat room, from queued (0) through in use (1) to
 * used (2) or abandoned (3).
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 营销计划群（market_chat_room.status）的状态：排队、使用中、用过、废弃。
 */
public enum MarketChatRoomStatus {

    /** 0:就绪，排队等待使用 */
    READY(0),

    /** 1:使用中，二维码对外展示 */
    RUNNING(1),

    /** 2:用过（满员、失效或被替换） */
    USED(2),

    /** 3:废弃 */
    ABANDON(3);

    private final int value;

    MarketChatRoomStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
