/*
 * Data access for the wework accounts assigned to plan groups. Abstract methods bind to mapper SQL
 * by name, and tk.mybatis Mapper adds generic CRUD. The default methods only reshape results or
 * loop single-row calls. countWeworkUseByPlan folds countWeworkUse rows into a count map, and
 * queryWeworkIdByGroupIds groups queryByGroupIds rows by plan group.
 */
package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.MarketPlanGroupWeworkDto;
import com.syrizo.wework.dal.marketing.dto.WeworkRes;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroupWeworkId;
import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划组使用的企微号（marketing_plan_group_wework_id 表）DAO
 */
public interface MarketingPlanGroupWeworkIdMapper extends Mapper<MarketingPlanGroupWeworkId> {

    /** 这些企微号被商户哪些未删除的计划使用（planId 不为空时除去该计划）：weworkId、planName、isEnabled。 */
    List<WeworkAccountInfoDto> queryWeworkUseByPlanInfo(@Param("weworkIds") List<String> weworkIds, @Param("planId") Long planId,
                                                        @Param("bizId") Long bizId);

    /** 组的企微号（未删除）；weworkId 不为空时只取这个。 */
    List<MarketingPlanGroupWeworkId> selectGroupWework(@Param("groupId") Long groupId, @Param("weworkId") String weworkId);

    /** 组的企微号及其昵称、头像。 */
    List<WeworkRes> selectGroupWeworkInfo(@Param("groupId") Long groupId);

    /**
     * Runs one insertSelective per element, so null fields fall back to column defaults. A failure
     * partway leaves earlier rows written unless the caller's transaction rolls back.
     */
    default void batchInsert(List<MarketingPlanGroupWeworkId> list) {
        list.forEach(this::insertSelective);
    }

    /**
     * Every element needs its id. Null fields are skipped, so this cannot clear a column.
     */
    default void batchUpdate(List<MarketingPlanGroupWeworkId> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }

    /** 逻辑删除计划（groupId 不为空时只删这个组）的企微号。 */
    int deleteGroupWeworkId(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 企微号在启用中的、开了备注的计划里有备注配置的组数。 */
    int countRemarkByWeworkId(@Param("weworkId") String weworkId);

    /** 企微号在计划里有这类（启用的）自动回复的组数。 */
    int countReplyByWeworkId(@Param("weworkId") String weworkId, @Param("replyType") Integer replyType);

    /** 组的企微号（weworkId 不为空时只取这个）及其个人二维码。 */
    List<MarketPlanGroupWeworkDto> queryGroupWeworkInfo(@Param("groupId") Long groupId, @Param("weworkId") String weworkId);

    /** 计划各组的企微号（未删除）。 */
    List<MarketingPlanGroupWeworkId> queryWeworkListByPlan(@Param("planId") Long planId);

    /** 这些企微号被商户其他启用中的计划使用的次数：企微号 → 次数（未被使用的不在其中）。 */
    default Map<String, Integer> countWeworkUseByPlan(List<String> weworkIds, Long planId, Long bizId) {
        // An account with no usage rows stays absent, so callers must treat a missing key as zero.
        Map<String, Integer> result = new HashMap<>();
        // Reads the aliases weworkId and num from each row, with num going through Number so any
        // numeric type the driver returns works. For example, rows {weworkId=w1,num=3} and
        // {weworkId=w2,num=1} give {w1=3, w2=1}. A repeated weworkId keeps the last count.
        countWeworkUse(weworkIds, planId, bizId).forEach(r -> result.put((String) r.get("weworkId"), ((Number) r.get("num")).intValue()));
        return result;
    }

    /**
     * Raw rows behind countWeworkUseByPlan, one map per account keyed by weworkId and num.
     */
    List<Map<String, Object>> countWeworkUse(@Param("weworkIds") List<String> weworkIds, @Param("planId") Long planId,
                                             @Param("bizId") Long bizId);

    /** 使用这个企微号的商户其他启用中的计划的名称（任取一个）。 */
    String queryPlanNameUseBy(@Param("weworkId") String weworkId, @Param("planId") Long planId, @Param("bizId") Long bizId);

    /** 把这些企微号移出计划（逻辑删除）。 */
    int updateDisablePlanWework(@Param("planId") Long planId, @Param("weworkIds") List<String> weworkIds, @Param("userId") Long userId);

    /** 组的企微号。 */
    List<String> queryWeworkIdByGroupId(@Param("groupId") Long groupId);

    /** 这些组的企微号：组id → 企微号。 */
    default Map<Long, List<String>> queryWeworkIdByGroupIds(Set<Long> groupIds) {
        // Groups rows by planGroupId and keeps weworkId values in row order. Groups with no rows
        // are absent, and a null planGroupId makes groupingBy throw.
        return queryByGroupIds(groupIds).stream().collect(Collectors.groupingBy(MarketingPlanGroupWeworkId::getPlanGroupId,
                Collectors.mapping(MarketingPlanGroupWeworkId::getWeworkId, Collectors.toList())));
    }

    /**
     * Flat rows that queryWeworkIdByGroupIds groups; only planGroupId and weworkId are read.
     */
    List<MarketingPlanGroupWeworkId> queryByGroupIds(@Param("groupIds") Set<Long> groupIds);
}
