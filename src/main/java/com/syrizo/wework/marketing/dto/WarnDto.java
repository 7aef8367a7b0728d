/*
 * Serializable alarm record; timestamp holds epoch milliseconds, and code and msg describe the
 * failure.
 */
package com.syrizo.wework.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码建群的报警：错误码、信息和时间（毫秒）
 */
@Data
public class WarnDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private int code;

    private String msg;

    private long timestamp;
}
