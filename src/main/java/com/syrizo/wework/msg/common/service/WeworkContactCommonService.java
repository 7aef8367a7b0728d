/*
 * Declares a batch lookup of contacts from wework and contact ID pairs, scoped by corp and biz
 * IDs.
 */
package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dto.common.dto.WeworkIdAndContactDto;

import java.util.List;

/**
 * 客户Service
 *
 */
public interface WeworkContactCommonService {

    List<WeworkContact> queryContactBatch(List<WeworkIdAndContactDto> list, String corpId, Long bizId);

}
