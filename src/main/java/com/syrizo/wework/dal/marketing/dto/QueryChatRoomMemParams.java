/*
 * Lombok bean holding the filters for a plan's chat-room member list: plan id, room id and
 * membership status.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码群成员的查询条件
 */
@Data
public class QueryChatRoomMemParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 计划id */
    private Long id;

    /**
     * Narrows the query to one chat room of the plan.
     */
    private String chatRoomId;

    /** 库里的值：0 在群, 1 已退群 */
    private Integer status;
}
