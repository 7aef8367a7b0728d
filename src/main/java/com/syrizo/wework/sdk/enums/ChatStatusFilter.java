/*
 * Maps the filter states for departed members of customer groups to integer codes 0 through 3,
 * each with a readable description; ALL applies no filtering.
 */
package com.syrizo.wework.sdk.enums;

/**
 * 客户群离职成员过滤字段
 */
public enum ChatStatusFilter {
    ALL(0, "所有列表(即不过滤)"),
    TRANSFER_WAIT(1, "离职待继承"),
    TRANSFER_GOING(2, "离职继承中"),
    TRANSFER_DONE(3, "离职继承完成");

    private int value;
    private String desc;

    ChatStatusFilter(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
