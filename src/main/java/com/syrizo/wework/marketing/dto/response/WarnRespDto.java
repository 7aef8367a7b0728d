/*
 * Lombok data holder for the alarm of one account, pairing the account's profile with an alarm
 * code, message and time.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 一个企微号的报警
 */
@Data
public class WarnRespDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String alias;

    private String avatar;

    private int code;

    private String msg;

    /**
     * A primitive long, so it reads 0 rather than null when unset; code, also primitive, does the
     * same.
     */
    private long timestamp;
}
