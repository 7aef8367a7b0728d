/*
 * A reported call site, with class and method names carried as plain strings and no validation.
 */
package com.syrizo.wework.app.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 终端上报的一条日志：调用的类与方法
 */
@Data
public class LogReqDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String clazz;
    private String method;
}
