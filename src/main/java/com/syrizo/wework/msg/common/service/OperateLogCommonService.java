package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;

import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * 操作日志
 */
public interface OperateLogCommonService {

    /**
     * 保存操作日志
     * @param operatorId 操作人ID
     * @param module 模块
     * @param page 页面
     * @param type 操作类型
     * @param comment 操作内容
     */
    void saveOperateLog(Long operatorId,String module,String page, OperateLogTypeEnum type,String comment);

    /**
     * 按照用户查找最近登录时间
     *
     * @param userIds
     */
    Map<Long, Date> queryRecentLoginTimeByUserIds(Set<Long> userIds);
}
