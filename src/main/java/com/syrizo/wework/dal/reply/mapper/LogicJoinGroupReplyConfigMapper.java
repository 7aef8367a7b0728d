/*
 * Declares data access for join-group welcome reply configurations. The inherited tk.mybatis
 * Mapper supplies generic CRUD on the entity, and this interface adds a lookup by reply id and
 * updates that take the acting user's id.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.entity.LogicJoinGroupReplyConfig;

import java.util.Collection;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 入群欢迎语配置 DAO
 */
public interface LogicJoinGroupReplyConfigMapper extends Mapper<LogicJoinGroupReplyConfig> {

    /** 回复的配置（未删除），参数为回复 id。 */
    LogicJoinGroupReplyConfig selectById(@Param("replyId") Long replyId);

    /**
     * Takes a collection of row ids and the acting user's id; the int is the count MyBatis returns
     * for the statement.
     */
    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    int logicDeleteByReplyId(@Param("replyId") Long replyId, @Param("userId") Long userId);

    /** 逻辑删除计划（groupId 不为空时只删这个组）的自动回复的配置。 */
    int deleteByPlan(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 逻辑删除计划的组的这类自动回复的配置。 */
    int deleteByPlanOfReplyType(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("replyType") Integer replyType,
                                @Param("userId") Long userId);
}
