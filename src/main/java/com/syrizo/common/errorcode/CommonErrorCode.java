package com.syrizo.common.errorcode;

import lombok.AllArgsConstructor;
import lombok.Getter;

/** Common error codes shared by the services, each with a numeric code and a default message. */
@Getter
@AllArgsConstructor
public enum CommonErrorCode {

    /**
     * ErrorCodeUtil passes these numbers to clients unchanged, so existing codes must keep their
     * values.
     */
    PARAM_ERROR(1001, "参数错误"),

    BUSINESS_ERROR(1002, "业务处理失败"),

    NO_LOGIN(1003, "用户未登录"),

    TOKEN_ERROR(1004, "登录凭证无效"),

    PERMISSION_DENY(1005, "没有权限");

    private final int code;

    private final String message;
}
