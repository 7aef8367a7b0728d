package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.marketing.dto.ContactLabelResDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 联系人标签关系（wework_contact_label_relation 表）DAO
 */
public interface WeworkContactLabelRelationMapper {

    /** 商户下企微号给联系人打的标签（未删除）。 */
    List<ContactLabelResDto> queryContactLabelList(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                                   @Param("contactId") String contactId);
}
