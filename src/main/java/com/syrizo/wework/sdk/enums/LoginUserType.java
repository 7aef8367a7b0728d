package com.syrizo.wework.sdk.enums;

/**
 * 登录用户类型
 */
public enum LoginUserType {

    // 管理员
    admin,
    // 子账号
    member
}
