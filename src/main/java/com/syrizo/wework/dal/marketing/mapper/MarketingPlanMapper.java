package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.CommonMarketRes;
import com.syrizo.wework.dal.marketing.dto.MarketingPlanListItem;
import com.syrizo.wework.dal.marketing.dto.QueryPlanParams;
import com.syrizo.wework.dal.marketing.entity.MarketingPlan;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划（marketing_plan 表）DAO
 */
public interface MarketingPlanMapper extends Mapper<MarketingPlan> {

    /** 逻辑删除。 */
    int deleteMarketingPlan(@Param("id") Long id, @Param("userId") Long userId);

    /** 启用（1）或禁用（0）。 */
    int controlMarketingPlan(@Param("id") Long id, @Param("isEnabled") Integer isEnabled, @Param("userId") Long userId);

    /** 商户下 userIds 创建的启用中的正式计划，名称模糊（name 为空时不限）。 */
    List<CommonMarketRes> queryPlanByName(@Param("name") String name, @Param("bizId") Long bizId, @Param("userIds") Set<Long> userIds);

    /** 计划列表（含草稿），新的在前。 */
    List<MarketingPlanListItem> selectPlanList(QueryPlanParams params);
}
