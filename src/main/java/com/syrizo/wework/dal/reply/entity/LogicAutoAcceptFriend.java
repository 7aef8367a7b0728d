/*
 * Holds one wework account's auto-accept-friend switch per merchant and corp. Unlike most reply
 * tables, it has no isDeleted column, so its state lives only in isEnabled.
 */
package com.syrizo.wework.dal.reply.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微号的自动通过好友开关（logic_auto_accept_friend 表）
 */
@Data
@Table(name = "logic_auto_accept_friend")
public class LogicAutoAcceptFriend implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String weworkId;

    /**
     * queryByWeworkIds reads this value into a weworkId → isEnabled map.
     */
    private Integer isEnabled;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
