/*
 * Base for response bodies: Jackson fills errCode and errMsg from the errcode and errmsg keys, and
 * subclasses add their own payload fields beside them.
 */
package com.syrizo.wework.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 接口返回的错误码及错误信息; errcode 为 0 表示成功
 */
@Data
public class ErrorCode implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("errcode")
    private Integer errCode;
    @JsonProperty("errmsg")
    private String errMsg;
}
