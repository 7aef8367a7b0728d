/*
 * Result codes shared by automatic room creation, rename and QR code requests: 0 while pending,
 * then 1 or 2.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 自动建群记录（market_create_room_log）的状态，也用于改名、二维码的结果。
 */
public enum MarketCreateRoomStatus {

    /** 0:已发出建群指令，等待结果 */
    WAIT(0),

    /** 1:成功 */
    SUCCESS(1),

    /** 2:失败 */
    FAILED(2);

    private final int value;

    MarketCreateRoomStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
