/*
 * MyBatis mapper for enterprise rows. It fetches a merchant's enterprise short name, and through a
 * default method builds a map from enterprise id to full name out of queryByCorpIds rows.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkCorporation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业（wework_corporation 表）DAO
 */
public interface WeworkCorporationMapper extends Mapper<WeworkCorporation> {

    /** 商户下企业的简称，没有时为空。 */
    String queryCorpSimpleNameByCorpId(@Param("bizId") Long bizId, @Param("corpId") String corpId);

    /** 企业id → 企业名（未删除的）。 */
    default Map<String, String> queryCorpNameByCorpIds(Collection<String> corpIds) {
        Map<String, String> result = new HashMap<>();
        // A null or empty id collection returns an empty map without running the query.
        if (corpIds != null && !corpIds.isEmpty()) {
            // putIfAbsent keeps the first row's name when an enterprise id is repeated.
            queryByCorpIds(corpIds).forEach(c -> result.putIfAbsent(c.getCorpId(), c.getCorpName()));
        }
        return result;
    }

    /**
     * Backing query for queryCorpNameByCorpIds.
     */
    List<WeworkCorporation> queryByCorpIds(@Param("corpIds") Collection<String> corpIds);
}
