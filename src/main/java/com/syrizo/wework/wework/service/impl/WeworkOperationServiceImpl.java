/*
 * Reports whether wework accounts are online by asking the operate service for their status under
 * a biz id. isOnline is lenient for one id: it returns false on a non-zero response code, empty
 * data or any exception from the query. onLineByWeworkIds is strict and throws
 * IllegalArgumentException on a bad code or empty data. queryWeworkIsOnline adapts the list-based
 * interface to the set-based method.
 */
package com.syrizo.wework.wework.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.msg.common.service.WeworkOperateService;
import com.syrizo.wework.wework.service.WeworkOperationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class WeworkOperationServiceImpl implements WeworkOperationService, WeworkOperateService {

    @Autowired
    private OperateService operateService;

    @Autowired
    private ContactService contactService;

    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    private static final long NOT_LOGIN_CODE = 400;

    @Override
    public boolean isOnline(Long bizId,String weworkId) {
        // These checks sit outside the try, so a blank id or null bizId throws to the caller
        // instead of yielding false.
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId),"weworkId not null");
        Preconditions.checkArgument(Objects.nonNull(bizId),"bizId not null");
        boolean result = false;
        try {
            BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId,Lists.newArrayList(weworkId));
            // Any code other than 0 is treated as failure and reported as offline.
            if(response.getCode() != 0L){
                return result;
            }
            List<WeworkStatusInfo> deviceStatusInfos = response.getData();
            if(CollectionUtils.isNotEmpty(deviceStatusInfos)){
                // Only the first status entry is read, since exactly one id was queried.
                return deviceStatusInfos.get(0).isOnline();
            }
        }catch (Exception e){
            log.error("weworkId:{} isOnline error",weworkId,e);
        }
        return result;
    }

    @Override
    public Map<String,Boolean> onLineByWeworkIds(Long bizId, Set<String> weworkIds){
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds),"微信ID列表为空");
        Preconditions.checkArgument(Objects.nonNull(bizId),"bizId not null");
        BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId,new ArrayList<>(weworkIds));
        // A non-zero code throws, with the service's message appended to the exception text.
        Preconditions.checkArgument(0L == response.getCode(),"获取微信状态失败："+response.getMsg());
        List<WeworkStatusInfo> deviceStatusInfos = response.getData();
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(deviceStatusInfos),"获取微信状态失败");
        // Keyed by the wework id the service returns, so ids it omits are absent from the map; a
        // duplicate id keeps the later entry, e.g. [A:false, A:true] gives {A=true}.
        Map<String,Boolean> wechatIdOnlineMap = deviceStatusInfos.stream().collect(Collectors.toMap(WeworkStatusInfo::getWeworkId,WeworkStatusInfo::isOnline,(k1,k2) -> k2));
        return wechatIdOnlineMap;
    }

    /** msg.common's WeworkOperateService: the same lookup as onLineByWeworkIds. */
    @Override
    public Map<String, Boolean> queryWeworkIsOnline(Long bizId, List<String> weworkIdList) {
        // Copying into a HashSet drops duplicate ids before the query; an empty list fails the
        // first precondition in onLineByWeworkIds.
        return onLineByWeworkIds(bizId, new HashSet<>(weworkIdList));
    }
}
