package com.syrizo.wework.dal.wework.mapper;

import org.apache.ibatis.annotations.Param;

/**
 * 企业（wework_corporation 表）DAO
 */
public interface WeworkCorporationMapper {

    /** 商户下企业的简称，没有时为空。 */
    String queryCorpSimpleNameByCorpId(@Param("bizId") Long bizId, @Param("corpId") String corpId);
}
