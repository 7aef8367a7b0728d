package com.syrizo.wework.sdk.enums;

/**
 * snsapi的枚举类，包括３类
 */
public enum SnsapiScope {

    //不弹出授权页面授权，获取用户基本信息，可直接获取成员信息
    snsapi_base,

    //弹出授权页面，可通过open_id 拿到用户信息
    snsapi_userinfo,

    // 通过网页授权认证跳转过来，可获取用户的密文信息
    snsapi_privateinfo
}
