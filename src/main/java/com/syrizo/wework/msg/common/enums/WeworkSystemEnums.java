/*
 * Subsystems that send common messages; getName gives the string placed in
 * WeworkCommonMsg.subSystem.
 */
package com.syrizo.wework.msg.common.enums;

/**
 * 发出公共消息的子系统
 */
public enum WeworkSystemEnums {

    MANAGER("manager");

    private final String name;

    WeworkSystemEnums(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
