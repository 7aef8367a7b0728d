/*
 * Lombok bean that links one chat room to the marketing plan and plan group it sits in, carrying
 * the plan's status and the room's own status in that plan.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群所在的营销计划
 */
@Data
public class ChatRoomMarketDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Together with planId, identifies which plan the room's status values refer to.
     */
    private String chatRoomId;

    private Long planId;

    private String planName;

    /** 0 已删除, 1 未启用, 2 正常 */
    private Integer planStatus;

    private String planCode;

    /** 群已移出计划 */
    private Integer wasDeleted;

    private Long planGroupId;

    private String planGroupName;

    /** 计划群的状态 */
    private Integer chatRoomStatus;
}
