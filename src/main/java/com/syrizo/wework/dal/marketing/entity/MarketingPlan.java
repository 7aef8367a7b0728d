/*
 * Maps one row of marketing_plan: a plan's identity, type, enable and draft flags, landing-page
 * settings, welcome and remark switches, and the group size settings that only group-code plans
 * use. Lombok generates the accessors, and the id comes from auto-increment.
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
 * 营销计划（活码，marketing_plan 表）
 */
@Data
@Table(name = "marketing_plan")
public class MarketingPlan implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String name;

    /** 编码：GRHM（员工活码）/ QHM（群活码）+ 时间 */
    private String code;

    /** 1 员工活码, 2 群活码（MarketingPlanType） */
    private Integer type;

    /**
     * Enable flag, kept apart from isDraft so a plan can hold either state on its own.
     */
    private Integer isEnabled;

    private Integer isDraft;

    /** 活码页背景图 */
    private String backgroundImg;

    /** 活码页模板 */
    private Integer templateType;

    /** 活码页显示人数的起始值 */
    private Integer initNumbers;

    /** 欢迎语开关（MarketReplyConfigType） */
    private Integer welcomeType;

    /** 加好友备注开关（MarketRemarkConfigType） */
    private Integer remarkType;

    /** 群活码：群人数上限 */
    private Integer groupNumberLimit;

    /** 群活码：达到上限的百分之几时预建新群 */
    private Integer groupNumberPercent;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /**
     * Logical-delete flag.
     */
    private Integer isDeleted;
}
