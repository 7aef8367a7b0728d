/*
 * Status codes reported to a QR code entry for its plan, read through getPlanStatus rather than a
 * getValue accessor.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 活码入口看到的计划状态。
 */
public enum MarketPlanStatus {

    /** 0:已删除（或不存在、草稿） */
    IS_DELETED(0),

    /** 1:未启用 */
    IS_NOT_ENABLE(1),

    /** 2:正常 */
    NORMAL(2);

    private final int value;

    MarketPlanStatus(int value) {
        this.value = value;
    }

    public int getPlanStatus() {
        return value;
    }
}
