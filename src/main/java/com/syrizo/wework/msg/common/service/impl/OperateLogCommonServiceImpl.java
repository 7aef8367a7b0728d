/*
 * Writes operation-log rows and reads users' latest login times through OperateLogMapper.
 * saveOperateLog fills in module, page, type code, comment and audit fields, and shortens long
 * comments. It catches and logs any exception, so a failure there does not reach the caller. The
 * login-time query skips the database for empty input.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.syrizo.wework.dal.operatelog.entity.OperateLog;
import com.syrizo.wework.dal.operatelog.mapper.OperateLogMapper;
import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;
import com.syrizo.wework.msg.common.service.OperateLogCommonService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OperateLogCommonServiceImpl implements OperateLogCommonService {
    private static final Logger log = LoggerFactory.getLogger(OperateLogCommonServiceImpl.class);
    @Autowired
    private OperateLogMapper operateLogMapper;

    @Override
    public void saveOperateLog(Long operatorId,String module,String page, OperateLogTypeEnum operateType,String comment){
        try {
            OperateLog operateLog = new OperateLog();
            operateLog.setModule(module);
            operateLog.setPage(page);
            // The enum's int value is narrowed to a byte, which keeps only its low 8 bits.
            operateLog.setType((byte) operateType.getValue());
            // Comments longer than 450 characters are cut to their first 400; for example a
            // 451-character comment becomes 400 characters, while one of exactly 450 is kept
            // whole.
            if (StringUtils.isNotBlank(comment) && comment.length() > 450) {
                comment = comment.substring(0, 400);
            }
            operateLog.setComment(comment);
            // Creator and updater are both the operator, and each time field gets its own newly
            // created timestamp.
            operateLog.setCreateBy(operatorId);
            operateLog.setCreateTime(new Date());
            operateLog.setUpdateBy(operatorId);
            operateLog.setUpdateTime(new Date());
            operateLogMapper.insertSelective(operateLog);
        }catch (Exception e){
            log.error("记录用户操作日志失败:",e);
        }
    }

    @Override
    public Map<Long, Date> queryRecentLoginTimeByUserIds(Set<Long> userIds) {

        Map<Long, Date> resultMap = new HashMap<>();

        // Null or empty input returns the new empty HashMap; otherwise the mapper's map is
        // returned directly.
        if (CollectionUtils.isEmpty(userIds)) return resultMap;

        resultMap = operateLogMapper.queryRecentLoginTimeByUserIds(userIds);

        return resultMap;
    }

}
