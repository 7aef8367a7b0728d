package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.MarketCreateRoomDto;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanConfig;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划组的配置（marketing_plan_config 表）DAO
 */
public interface MarketingPlanConfigMapper extends Mapper<MarketingPlanConfig> {

    /** 组的这类配置（未删除），没有时为 null。 */
    MarketingPlanConfig selectGroupConfig(@Param("groupId") Long groupId, @Param("configType") Integer configType);

    /** 逻辑删除计划（groupId 不为空时只删这个组）的配置。 */
    int deleteGroupConfig(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 这类计划中启用、正式、未删除的组的这类配置数。 */
    int countMarketCreateRoomDto(@Param("planType") Integer planType, @Param("configType") Integer configType);

    /** 这类计划中启用、正式、未删除的组的这类配置。 */
    List<MarketCreateRoomDto> selectMarketCreateRoomDto(@Param("planType") Integer planType, @Param("configType") Integer configType);

    /** 组的这类配置，组或其计划不在生效中时为 null。 */
    MarketCreateRoomDto getMarketCreateRoomDto(@Param("groupId") Long groupId, @Param("configType") Integer configType);
}
