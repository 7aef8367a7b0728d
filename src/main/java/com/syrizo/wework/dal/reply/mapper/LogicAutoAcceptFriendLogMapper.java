package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriendLog;

import tk.mybatis.mapper.common.Mapper;

/**
 * 自动通过好友记录 DAO
 */
public interface LogicAutoAcceptFriendLogMapper extends Mapper<LogicAutoAcceptFriendLog> {
}
