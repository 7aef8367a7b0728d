package com.syrizo.user.center.api.common;

/** The user center's result codes; 0 is success. */
public enum ErrorCode {

    SUCCESS(0, "成功"),
    LOGIN_NAME_EXISTS(1001, "登录名已存在"),
    NODE_NOT_EXISTS(1002, "部门不存在"),
    UNKNOWN(9999, "未知错误");

    private final int code;

    private final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /** The constant with this code, UNKNOWN when none has it. */
    public static ErrorCode fromCode(int code) {
        for (ErrorCode e : values()) {
            if (e.code == code) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
