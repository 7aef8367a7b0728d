package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroup;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划组（marketing_plan_group 表）DAO
 */
public interface MarketingPlanGroupMapper extends Mapper<MarketingPlanGroup> {

    /** 类型为 type 的计划下这些组（含已删除的）。 */
    List<MarketingPlanGroup> queryGroupNameByGroupIdAndPlanId(@Param("planId") Long planId, @Param("type") Integer type,
                                                              @Param("groupIds") List<Long> groupIds);
}
