/*
 * Maps rows that link a friend-add welcome reply to wework accounts. It offers reply and relation
 * id lookups by account, a per-row insert, updates stamped with the acting user, and the account
 * for one reply, all beside the inherited tk.mybatis CRUD.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.ReplyIdDto;
import com.syrizo.wework.dal.reply.entity.LogicReplyWeworkId;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 加好友欢迎语与企微号关系 DAO
 */
public interface LogicReplyWeworkIdMapper extends Mapper<LogicReplyWeworkId> {

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicReplyWeworkId> list) {
        // Makes one insertSelective call per element: N statements, null fields left out, and
        // nothing done for an empty list.
        list.forEach(this::insertSelective);
    }

    /** 商户、企业下这些企微号的关系（未删除）：replyId, relationId。 */
    List<ReplyIdDto> queryIdsByWeworkIds(@Param("weworkIds") Set<String> weworkIds, @Param("bizId") Long bizId,
                                         @Param("corpId") String corpId);

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 记下关系的修改人与时间。 */
    int updateWeworkIdTime(@Param("replyId") Long replyId, @Param("weworkId") String weworkId, @Param("userId") Long userId);

    /** 回复关联的企微号，没有时为空。 */
    String queryWeworkIdByReplyId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("replyId") Long replyId);
}
