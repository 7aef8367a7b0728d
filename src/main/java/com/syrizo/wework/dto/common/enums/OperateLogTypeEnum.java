package com.syrizo.wework.dto.common.enums;

/**
 * 操作日志类型。
 * The value is stored in operate_log.type (as a byte); recent login times are read back by
 * LOGIN.
 */
public enum OperateLogTypeEnum {

    /**
     * 1:登录
     */
    LOGIN(1),

    /**
     * 2:新增
     */
    ADD(2),

    /**
     * 3:编辑
     */
    EDIT(3);

    /**
     * Stored as a byte, so values must stay within -128 to 127.
     */
    private final int value;

    OperateLogTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
