/*
 * Maps one row of marketing_plan_draft: a plan draft's request JSON saved as it was, linked to its
 * plan.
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
 * 营销计划草稿的参数（marketing_plan_draft 表）
 */
@Data
@Table(name = "marketing_plan_draft")
public class MarketingPlanDraft implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Plan that the draft belongs to.
     */
    private Long planId;

    /** 草稿原样的 JSON */
    private String paramsJson;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    private Integer isDeleted;
}
