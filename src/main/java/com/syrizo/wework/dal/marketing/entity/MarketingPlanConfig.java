/*
 * Maps one row of marketing_plan_config: configuration for one plan group, with the content stored
 * as JSON and its kind given by configType.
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
 * 营销计划组的配置（marketing_plan_config 表）：选群建群配置或加好友备注
 */
@Data
@Table(name = "marketing_plan_config")
public class MarketingPlanConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Long planGroupId;

    /** MarketPlanConfigType */
    private Integer configType;

    /**
     * How to read this JSON depends on configType.
     */
    private String configJson;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    private Integer isDeleted;
}
