/*
 * Maps one row of market_wework_contact: a friend added through an employee-code plan, as a pair
 * of WeWork account and contact with the approval status.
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
 * 营销计划（员工活码）加的好友（market_wework_contact 表）：企微号与联系人
 */
@Data
@Table(name = "market_wework_contact")
public class MarketWeworkContact implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long planId;

    private Long planGroupId;

    /**
     * Together with contactId, identifies the friendship this row records.
     */
    private String weworkId;

    private String contactId;

    /** 1 未通过, 2 已通过（AddFriendStatusType 加 1） */
    private Integer status;

    private Long bizId;

    private String corpId;

    /** 加好友时间 */
    private Date createTime;

    private Date updateTime;

    /**
     * Logical-delete flag.
     */
    private Integer isDeleted;
}
