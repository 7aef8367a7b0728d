/*
 * Holds one option in the account picker: the account profile, the name and enabled state of the
 * plan using it, and flags for plan use and online status.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号选择列表的一项：账号信息，以及被营销计划使用的情况与在线状态
 */
@Data
public class WeworkAccountInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String avatar;

    private String alias;

    /** 使用该号的营销计划名 */
    private String planName;

    /** 该计划是否启用 */
    private Integer isEnabled;

    private Boolean isUseByPlan;

    private Boolean online;
}
