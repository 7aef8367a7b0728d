package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 营销计划组使用的企微号（marketing_plan_group_wework_id 表）DAO
 */
public interface MarketingPlanGroupWeworkIdMapper {

    /** 这些企微号被商户哪些未删除的计划使用（planId 不为空时除去该计划）：weworkId、planName、isEnabled。 */
    List<WeworkAccountInfoDto> queryWeworkUseByPlanInfo(@Param("weworkIds") List<String> weworkIds, @Param("planId") Long planId,
                                                        @Param("bizId") Long bizId);
}
