/*
 * Lombok bean for one row of the marketing plan list, carrying its identity, type and enabled and
 * draft flags with audit fields.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 营销计划列表的一行
 */
@Data
public class MarketingPlanListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String code;

    private Integer type;

    /**
     * Integer flag, copied as stored for the plan.
     */
    private Integer isEnabled;

    private Integer isDraft;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
