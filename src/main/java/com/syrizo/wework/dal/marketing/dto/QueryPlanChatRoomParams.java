/*
 * Lombok bean whose only filter is the plan id for the plan's chat-room list.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码群列表的查询条件
 */
@Data
public class QueryPlanChatRoomParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 计划id */
    private Long id;
}
