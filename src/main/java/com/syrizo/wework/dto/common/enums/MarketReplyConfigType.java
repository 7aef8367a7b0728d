/*
 * Single-constant enum: 1 is the value the welcome message switch holds when on, and no constant
 * exists for off.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 营销计划的欢迎语开关（marketing_plan.welcome_type），0 不启用。
 */
public enum MarketReplyConfigType {

    /** 1:启用 */
    ENABLE(1);

    private final int value;

    MarketReplyConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
