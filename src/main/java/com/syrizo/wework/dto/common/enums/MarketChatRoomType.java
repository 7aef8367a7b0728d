/*
 * Codes recording whether a plan's chat room was picked by hand (1) or created automatically (2).
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 营销计划群的来源（market_chat_room.type）。
 */
public enum MarketChatRoomType {

    /** 1:手动选择的群 */
    HAND_MADE(1),

    /** 2:自动创建的群 */
    AUTO_CREATE(2);

    private final int value;

    MarketChatRoomType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
