/*
 * Maps the two draft states of a marketing plan to the integers stored in its is_draft column.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 营销计划是否草稿（marketing_plan.is_draft）。
 */
public enum IsDraft {

    /** 0:正式 */
    IS_NOT_DRAFT(0),

    /** 1:草稿 */
    IS_DRAFT(1);

    private final int value;

    IsDraft(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
