/*
 * Maps one marketing_plan_group_label row, tying a label id to a plan group inside a plan,
 * business and corp. Lombok @Data generates the getters used when the label mapper groups rows by
 * planGroupId and labelId.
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
 * 营销计划组给客户打的标签（marketing_plan_group_label 表）
 */
@Data
@Table(name = "marketing_plan_group_label")
public class MarketingPlanGroupLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY means the database assigns id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Long planGroupId;

    private String labelId;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    private Integer isDeleted;
}
