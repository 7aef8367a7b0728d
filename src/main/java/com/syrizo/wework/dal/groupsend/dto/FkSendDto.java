/*
 * Plain holder with no logic; condition stays a raw JSON string here.
 */
package com.syrizo.wework.dal.groupsend.dto;

import lombok.Data;

/**
 * 到时的活码子任务：条件（MarketingCondition 的 JSON）、关联计划和商户
 */
@Data
public class FkSendDto {
    private Long subTaskId;
    private String condition;
    private Long fkTaskId;
    private Long bizId;
}
