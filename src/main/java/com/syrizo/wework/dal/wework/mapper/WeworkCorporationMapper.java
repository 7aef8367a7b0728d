package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkCorporation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业 DAO
 */
public interface WeworkCorporationMapper extends Mapper<WeworkCorporation> {

    /** 企业id → 企业名（未删除的）。 */
    default Map<String, String> queryCorpNameByCorpIds(Collection<String> corpIds) {
        Map<String, String> result = new HashMap<>();
        if (corpIds != null && !corpIds.isEmpty()) {
            queryByCorpIds(corpIds).forEach(c -> result.putIfAbsent(c.getCorpId(), c.getCorpName()));
        }
        return result;
    }

    List<WeworkCorporation> queryByCorpIds(@Param("corpIds") Collection<String> corpIds);
}
