/*
 * Codes telling which kind of configuration a plan group's config row holds: room selection JSON
 * or a remark.
 */
package com.syrizo.wework.dto.common.enums;

/**
 * 营销计划组配置（marketing_plan_config.config_type）的类型。
 */
public enum MarketPlanConfigType {

    /** 1:选群、建群配置（JSON） */
    CREATE_CHAT_ROOM_CONFIG(1),

    /** 2:加好友备注 */
    REMARK_CONFIG(2);

    private final int value;

    MarketPlanConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
