/*
 * Row type shared by queryAddFriendConfigList, queryMarketPlanInfo and selectConfigByWeworkIds.
 * queryMarketPlanInfo fills only weworkId, planId and planName.
 */
package com.syrizo.wework.dal.reply.dto;

import lombok.Data;

/**
 * 企微号的加好友欢迎语或其营销计划
 */
@Data
public class WeworkReplyConfigDto {
    private Long id;

    private String weworkId;

    private Integer isEnabled;

    private String message;

    private Long planId;

    private String planName;
}
