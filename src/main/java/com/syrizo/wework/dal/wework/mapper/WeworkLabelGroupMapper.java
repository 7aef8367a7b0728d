package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.condition.TagGroupQueryCondition;
import com.syrizo.wework.dal.wework.entity.WeworkLabelGroup;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信标签组 DAO
 */
public interface WeworkLabelGroupMapper extends Mapper<WeworkLabelGroup> {

    /**
     * 符合条件的标签组id（不分页）。
     */
    List<String> selectGroupIdsByQueryCondition(TagGroupQueryCondition condition);

    /**
     * 符合条件的标签组，按 id 升序，offset / limit 分页。
     */
    List<WeworkLabelGroup> selectRecordsByQueryCondition(TagGroupQueryCondition condition);

    /**
     * 符合条件的标签组总数（不分页）。
     */
    int getCountByQueryCondition(TagGroupQueryCondition condition);
}
