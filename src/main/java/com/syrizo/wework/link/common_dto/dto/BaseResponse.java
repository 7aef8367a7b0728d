/*
 * Generic reply carrying a code, message, request id and payload; code(type) takes code and msg
 * from a ResponseCodeType, and msg(...) can then override the text.
 */
package com.syrizo.wework.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 链接服务的应答: code 为 ResponseCodeType 的 code, requestId 为所受理指令的id
 */
@Data
public class BaseResponse<T> implements Serializable {
    private static final long serialVersionUID = 2713904357158243675L;

    long code;

    String msg;

    String requestId;

    T data;

    public static <T> BaseResponse<T> code(ResponseCodeType type) {
        BaseResponse<T> response = new BaseResponse<>();
        response.setCode(type.getCode());
        response.setMsg(type.getDesc());
        return response;
    }

    /**
     * Returns this so it can be chained after code(...), replacing the type's default description
     * with a specific message.
     */
    public BaseResponse<T> msg(String msg) {
        this.msg = msg;
        return this;
    }
}
