/*
 * Finds each user's latest login. The default method rejects empty input, runs one grouped query
 * for the login type, and turns the projected rows into a map.
 */
package com.syrizo.wework.dal.operatelog.mapper;

import com.syrizo.wework.dal.operatelog.entity.OperateLog;
import com.syrizo.wework.dto.common.enums.OperateLogTypeEnum;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 用户操作日志 DAO
 */
public interface OperateLogMapper extends Mapper<OperateLog> {

    /**
     * 每个用户最近一次登录时间：key 用户id，value 最近登录时间；没有登录记录的用户不在结果中。
     */
    default Map<Long, Date> queryRecentLoginTimeByUserIds(Set<Long> userIds) {
        Map<Long, Date> result = new HashMap<>();
        // Returns before querying, so an empty IN list never reaches the SQL.
        if (userIds == null || userIds.isEmpty()) {
            return result;
        }
        // Each row stands for one user. Its createTime is that user's maximum create time for
        // logins, not the time of one actual row.
        for (OperateLog row : queryLatestTimeByCreators(userIds, OperateLogTypeEnum.LOGIN.getValue())) {
            // For example, userIds {1,2} with logins only for user 1 gives {1=latest}.
            result.put(row.getCreateBy(), row.getCreateTime());
        }
        return result;
    }

    /**
     * 按操作人分组取某类操作的最近时间：每行只有 createBy（操作人）和 createTime（MAX(create_time)）。
     */
    List<OperateLog> queryLatestTimeByCreators(@Param("userIds") Collection<Long> userIds, @Param("type") int type);
}
