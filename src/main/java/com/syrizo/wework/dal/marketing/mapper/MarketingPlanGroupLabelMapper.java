/*
 * Reads and writes the labels attached to plan groups. queryByGroupIds turns the flat rows of
 * queryLabelsByGroupIds into a per-group list. The batch helpers loop tk.mybatis single-row
 * operations.
 */
package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.LabelRes;
import com.syrizo.wework.dal.marketing.entity.MarketingPlanGroupLabel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划组的标签（marketing_plan_group_label 表）DAO
 */
public interface MarketingPlanGroupLabelMapper extends Mapper<MarketingPlanGroupLabel> {

    /** 组的标签（未删除）；labelId 不为空时只取这个标签。 */
    List<MarketingPlanGroupLabel> selectGroupLabel(@Param("groupId") Long groupId, @Param("labelId") String labelId);

    /** 组的标签及其名称。 */
    List<LabelRes> selectGroupLabelInfo(@Param("groupId") Long groupId);

    /**
     * Runs one insertSelective per element, so N labels cost N statements and null fields fall
     * back to column defaults.
     */
    default void batchInsert(List<MarketingPlanGroupLabel> list) {
        list.forEach(this::insertSelective);
    }

    /**
     * Every element needs its primary key, and only non-null fields are written.
     */
    default void batchUpdate(List<MarketingPlanGroupLabel> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }

    /** 逻辑删除计划（groupId 不为空时只删这个组）的标签。 */
    int deleteGroupLabel(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 组的标签id。 */
    List<String> queryByGroupId(@Param("groupId") Long groupId);

    /** 这些组的标签id：组id → 标签id。 */
    default Map<Long, List<String>> queryByGroupIds(Set<Long> groupIds) {
        // Groups rows by planGroupId and keeps each row's labelId in row order. Groups with no
        // rows are absent, and a null planGroupId makes groupingBy throw. For example, rows
        // (g1,a),(g1,b),(g2,c) give {g1=[a,b], g2=[c]}.
        return queryLabelsByGroupIds(groupIds).stream().collect(Collectors.groupingBy(MarketingPlanGroupLabel::getPlanGroupId,
                Collectors.mapping(MarketingPlanGroupLabel::getLabelId, Collectors.toList())));
    }

    /**
     * Flat rows that queryByGroupIds groups; only planGroupId and labelId are read from them.
     */
    List<MarketingPlanGroupLabel> queryLabelsByGroupIds(@Param("groupIds") Set<Long> groupIds);
}
