/*
 * Callback result of a terminal command: the request id and cmd it answers, a result code, a
 * message and the JSON body.
 */
package com.syrizo.wework.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 终端执行指令后经链接服务回调的结果, body 为结果内容(JSON)
 */
@Data
public class OpBaseResponse implements Serializable {
    private static final long serialVersionUID = -3870253128452212613L;

    String requestId;

    int cmd;

    Integer code;

    String msg;

    String body;
}
