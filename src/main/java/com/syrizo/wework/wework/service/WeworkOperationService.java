package com.syrizo.wework.wework.service;

import java.util.Map;
import java.util.Set;

/**
 * 对企微的相关动作
 *
 */
public interface WeworkOperationService {
    /**
     * 微信是否在线
     * @param accountId wework账号唯一标识
     * @param weworkId 企微Id
     */
    boolean isOnline(final Long accountId, final String weworkId);

    /**
     *  微信在线情况，对外暴露
     * @param accountId wework账号唯一标识
     * @param weworkIds 企微Id
     * @return key：weworkId, value:在线标识
     */
    Map<String, Boolean> onLineByWeworkIds(final Long accountId, final Set<String> weworkIds);
}
