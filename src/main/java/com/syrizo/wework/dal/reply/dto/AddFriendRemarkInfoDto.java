/*
 * Row of a wework account's auto-remark setting, joined with a marketing plan that uses the
 * account.
 */
package com.syrizo.wework.dal.reply.dto;

import lombok.Data;

/**
 * 企微号的自动备注，带使用该企微号的营销计划
 */
@Data
public class AddFriendRemarkInfoDto {
    private String weworkId;

    private Integer isEnabled;

    private String format;

    private Long planId;

    private String planName;
}
