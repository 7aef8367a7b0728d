/*
 * Data access for add-friend reply labels: generic CRUD, per-row inserts, lookup by reply and
 * config, and label names for a reply. It also soft-deletes by id, by reply or by marketing plan.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.marketing.dto.LabelRes;
import com.syrizo.wework.dal.reply.entity.LogicAddFriendReplyLabel;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 加好友欢迎语标签 DAO
 */
public interface LogicAddFriendReplyLabelMapper extends Mapper<LogicAddFriendReplyLabel> {

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicAddFriendReplyLabel> list) {
        // One insertSelective per row writes each generated id back and leaves null fields out of
        // each INSERT.
        list.forEach(this::insertSelective);
    }

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 回复配置的标签（未删除）。 */
    List<LogicAddFriendReplyLabel> selectByReplyIdAndConfigId(@Param("replyId") Long replyId, @Param("configId") Long configId);

    /** 逻辑删除计划（groupId 不为空时只删这个组）的自动回复的标签。 */
    int deleteByPlan(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 逻辑删除自动回复的标签。 */
    int deleteFriendReplyLabel(@Param("replyId") Long replyId, @Param("userId") Long userId);

    /** 自动回复的标签及其名称。 */
    List<LabelRes> selectReplyLabelInfo(@Param("replyId") Long replyId);
}
