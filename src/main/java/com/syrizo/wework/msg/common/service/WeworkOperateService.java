package com.syrizo.wework.msg.common.service;

import java.util.List;
import java.util.Map;

/**
 * 企微操作相关service
 *
 */
public interface WeworkOperateService {

    /**
     * 批量查询企微账号状态
     * @param bizId 业务id
     * @param weworkIdList 企微id列表
     * @return 企微账号状态
     */
    Map<String, Boolean> queryWeworkIsOnline(Long bizId, List<String> weworkIdList);
}
