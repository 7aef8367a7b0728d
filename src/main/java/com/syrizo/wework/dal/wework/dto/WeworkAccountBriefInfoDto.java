/*
 * Holds an account's id, nickname and alias for compact display, with accessors generated by
 * Lombok.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企业微信号的简要信息
 */
@Data
public class WeworkAccountBriefInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String weworkNickname;

    private String alias;
}
