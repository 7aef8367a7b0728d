/*
 * Lombok bean holding the filters for the marketing plan list: business, creator set, fuzzy name
 * and plan type.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 营销计划列表的查询条件
 */
@Data
public class QueryPlanParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Scopes the list to one business.
     */
    private Long bizId;

    /** 创建人在其中 */
    private Set<Long> userSet;

    /** 名称模糊 */
    private String name;

    private Integer type;
}
