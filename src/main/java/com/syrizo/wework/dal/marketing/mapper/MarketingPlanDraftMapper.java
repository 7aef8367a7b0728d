/*
 * Stores marketing plan drafts, keyed by plan id. tk.mybatis supplies generic CRUD, and two custom
 * statements are added.
 */
package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.entity.MarketingPlanDraft;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划草稿（marketing_plan_draft 表）DAO
 */
public interface MarketingPlanDraftMapper extends Mapper<MarketingPlanDraft> {

    /**
     * Returns the affected row count, so 0 means no draft matched planId.
     */
    int updateByPlanId(@Param("planId") Long planId, @Param("paramsJson") String paramsJson, @Param("userId") Long userId);

    /** 逻辑删除。 */
    int deleteMarketingPlanDraft(@Param("planId") Long planId, @Param("userId") Long userId);
}
