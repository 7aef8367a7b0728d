/*
 * Lombok bean shared by WeWork accounts and contacts, so the fields that belong to the other kind
 * stay null.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号或联系人的简要信息
 */
@Data
public class WeworkRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String avatar;

    /** 联系人：是否外部联系人 */
    private Integer externalFlag;

    /** 联系人：所在企业 */
    private String corpName;

    /** 企微号：是否在线 */
    private Boolean online;
}
