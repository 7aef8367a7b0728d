/*
 * MyBatis mapper for tag rows. It runs condition-based searches for tags and their group ids, gets
 * the tags of given ids, and builds an id-to-name map through a default method over
 * queryByLabelIds.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.condition.TagQueryCondition;
import com.syrizo.wework.dal.wework.dto.LabelDto;
import com.syrizo.wework.dal.wework.entity.WeworkLabel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信标签 DAO
 */
public interface WeworkLabelMapper extends Mapper<WeworkLabel> {

    /**
     * 含有符合条件标签的标签组id（去重）。
     */
    List<String> selectGroupIdsByQueryCondition(TagQueryCondition condition);

    /**
     * 符合条件的标签，按 id 升序。
     */
    List<WeworkLabel> selectRecordsByQueryCondition(TagQueryCondition condition);

    /** 这些联系人被打上的标签（去重）。 */
    List<LabelDto> queryWeworkLabelInfo(@Param("weworkIds") Set<String> weworkIds);

    /** 标签id → 标签名（未删除）。 */
    default Map<String, String> queryLabelNameByIds(Set<String> labelIds) {
        Map<String, String> result = new HashMap<>();
        // labelIds is passed to the query unchanged. put overwrites, so a repeated labelId keeps
        // the last row's tag name.
        queryByLabelIds(labelIds).forEach(l -> result.put(l.getLabelId(), l.getTagName()));
        return result;
    }

    /**
     * Backing query for queryLabelNameByIds.
     */
    List<WeworkLabel> queryByLabelIds(@Param("labelIds") Set<String> labelIds);
}
