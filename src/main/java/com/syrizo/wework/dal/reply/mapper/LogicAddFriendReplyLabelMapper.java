package com.syrizo.wework.dal.reply.mapper;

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
        list.forEach(this::insertSelective);
    }

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 回复配置的标签（未删除）。 */
    List<LogicAddFriendReplyLabel> selectByReplyIdAndConfigId(@Param("replyId") Long replyId, @Param("configId") Long configId);
}
