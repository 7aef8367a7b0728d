/*
 * Plain data holder with no behaviour beyond Lombok accessors.
 */
package com.syrizo.wework.app.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 拉取日志的应答：链接服务的 code、msg 与所受理指令的 requestId
 */
@Data
public class PullLogRespDto implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * errorCode is a primitive long, so an absent value reads as 0.
     */
    private long errorCode;
    private String errorMessage;
    private String requestId;
}
