/*
 * Lombok bean naming one send task of the group-code plan that a chat room is in, with its
 * business, the room's plan group and the room's creation time; unlike the other DTOs, it is not
 * Serializable.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.util.Date;

import lombok.Data;

/**
 * 群所在群活码计划的一个群发任务：任务id、商户、群所在计划组与建群时间
 */
@Data
public class TriggerDto {
    private Long sendTaskId;
    private Long bizId;
    private Long planGroupId;
    private Date createTime;
}
