/*
 * Single-constant enum: 1 is the value the remark switch holds when on, and no constant exists for
 * off.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 员工活码的加好友备注开关（marketing_plan.remark_type），0 不启用。
 */
public enum MarketRemarkConfigType {

    /** 1:启用 */
    ENABLE(1);

    private final int value;

    MarketRemarkConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
