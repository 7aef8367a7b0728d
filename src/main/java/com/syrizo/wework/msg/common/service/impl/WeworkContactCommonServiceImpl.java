/*
 * Spring service that fetches contacts for many owner-account and contact pairs, issuing one
 * mapper query per owner account within the given corp and business.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.mapper.WeworkContactMapper;
import com.syrizo.wework.dto.common.dto.WeworkIdAndContactDto;
import com.syrizo.wework.msg.common.service.WeworkContactCommonService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按 企微号 × 联系人 批量查联系人：按企微号分组，每个企微号查一次。
 */
@Service
public class WeworkContactCommonServiceImpl implements WeworkContactCommonService {

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Override
    public List<WeworkContact> queryContactBatch(List<WeworkIdAndContactDto> list, String corpId, Long bizId) {
        List<WeworkContact> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            return result;
        }
        // Pairs with a blank owner or contact id are dropped, and the rest group into owner to
        // contact-id set, so repeated pairs collapse. Example: (A,x),(A,x),(A,y),(B,z) give
        // A:{x,y} and B:{z}.
        Map<String, Set<String>> weworkId2ContactIds = list.stream()
                .filter(a -> StringUtils.isNoneBlank(a.getOwnerWeworkId(), a.getContactWeworkId()))
                .collect(Collectors.groupingBy(WeworkIdAndContactDto::getOwnerWeworkId,
                        Collectors.mapping(WeworkIdAndContactDto::getContactWeworkId, Collectors.toSet())));
        // Each owner costs one query, and results are appended in the map's iteration order, which
        // is not the input order.
        weworkId2ContactIds.forEach((weworkId, contactIds) ->
                result.addAll(weworkContactMapper.queryListByWeworkIdUserNames(weworkId, contactIds, corpId, bizId)));
        return result;
    }
}
