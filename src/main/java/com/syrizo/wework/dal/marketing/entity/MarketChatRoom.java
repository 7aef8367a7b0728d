/*
 * Maps one row of market_chat_room: a chat room a marketing plan uses, with its plan, plan group,
 * owning account, type and status. Lombok generates the accessors, and the database fills the id.
 */
package com.syrizo.wework.dal.marketing.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销计划（群活码）建的群（market_chat_room 表）
 */
@Data
@Table(name = "market_chat_room")
public class MarketChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long planId;

    private Long planGroupId;

    /** 计划类型（MarketingPlanType） */
    private Integer planType;

    private String chatRoomId;

    private String weworkId;

    /** 群名 */
    private String nickname;

    /** 手动选择或自动创建（MarketChatRoomType） */
    private Integer type;

    /**
     * Room status code, with reason beside it.
     */
    private Integer status;

    /** 废弃的原因 */
    private String reason;

    private Long bizId;

    private String corpId;

    private Long createBy;

    private Long updateBy;

    /** 建群时间 */
    private Date createTime;

    private Date updateTime;

    /**
     * Logical-delete flag kept next to status.
     */
    private Integer isDeleted;
}
