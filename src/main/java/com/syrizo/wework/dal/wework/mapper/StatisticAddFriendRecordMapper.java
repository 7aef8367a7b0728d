package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.StatisticAddFriendRecord;

import tk.mybatis.mapper.common.Mapper;

/**
 * 加好友统计记录 DAO
 */
public interface StatisticAddFriendRecordMapper extends Mapper<StatisticAddFriendRecord> {
}
