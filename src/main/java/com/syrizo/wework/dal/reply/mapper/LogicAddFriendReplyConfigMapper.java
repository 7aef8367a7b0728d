/*
 * Data access for add-friend reply configs. It offers generic tk.mybatis CRUD plus a lookup by
 * reply id and an id-and-label listing for a set of replies. It also soft-deletes by id, by reply
 * or by marketing plan.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.ReplyIdDto;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyConfig;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 加好友欢迎语配置 DAO
 */
public interface LogicAddFriendReplyConfigMapper extends Mapper<LogicAddFriendReplyConfig> {

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicAddFriendReplyConfig> list) {
        // insertSelective runs once per element, so each object gets its generated id back, but n
        // rows cost n statements. An empty list does nothing, and a null list throws
        // NullPointerException.
        list.forEach(this::insertSelective);
    }

    /** 回复的配置（未删除），参数为回复 id。 */
    LogicAddFriendReplyConfig selectById(@Param("replyId") Long replyId);

    /** 这些回复的配置及其标签行：replyId, configId, labelId（无标签时为空）。 */
    List<ReplyIdDto> queryIdsByReplyIds(@Param("replyIds") Set<Long> replyIds);

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 逻辑删除计划（groupId 不为空时只删这个组）的自动回复的配置。 */
    int deleteByPlan(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 逻辑删除自动回复的配置。 */
    int deleteFriendReplyConfig(@Param("replyId") Long replyId, @Param("userId") Long userId);
}
