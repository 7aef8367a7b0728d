/*
 * Lombok bean for a plan group with a count of its usable chat rooms.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 计划组及其可用（排队、使用中）的群数
 */
@Data
public class PlanGroupChatRoomDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    /**
     * Room count for this group.
     */
    private Integer num;
}
