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

    /** 逻辑删除计划的组（groupId 不为空时只删这个组）。 */
    int deleteMarketingPlanGroup(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 计划的组（未删除）。 */
    List<MarketingPlanGroup> queryGroupByPlanId(@Param("planId") Long planId);

    /** 这些组的名称。 */
    List<String> selectGroupInfos(@Param("ids") List<Long> ids);
}
