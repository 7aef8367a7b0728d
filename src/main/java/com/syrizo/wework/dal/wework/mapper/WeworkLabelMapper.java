package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.condition.TagQueryCondition;
import com.syrizo.wework.dal.wework.entity.WeworkLabel;

import java.util.List;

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
}
