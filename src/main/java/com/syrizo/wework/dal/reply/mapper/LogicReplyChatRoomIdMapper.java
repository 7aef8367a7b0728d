/*
 * Maps rows that link a group-join welcome reply to the chat rooms it covers and to the wework
 * account holding each room. The default methods run the mapped queries selectByReplyId and
 * queryByReplyIdAndWeworkIdsAndChatRoomIds, then reshape the rows in Java into maps or id sets.
 * The other methods are mapped statements that sit beside the inherited tk.mybatis CRUD.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.ReplyIdDto;
import com.syrizo.wework.dal.reply.entity.LogicReplyChatRoomId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 入群欢迎语与群关系 DAO
 */
public interface LogicReplyChatRoomIdMapper extends Mapper<LogicReplyChatRoomId> {

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicReplyChatRoomId> list) {
        // Makes one insertSelective call per element, so N rows cost N statements and null fields
        // are left out of each insert. An empty list does nothing. If a call fails part way, the
        // earlier rows stay unless the caller's transaction rolls back.
        list.forEach(this::insertSelective);
    }

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 按各行 id 改企微号与修改人。 */
    int batchUpdateWeworkId(@Param("list") List<LogicReplyChatRoomId> list);

    int logicDeleteByReplyId(@Param("replyId") Long replyId, @Param("userId") Long userId);

    /** 回复的群（未删除）：群 → 企微号。 */
    default Map<String, String> queryChatRoomIdWeworkIdMapByReplyId(Long replyId) {
        Map<String, String> map = new HashMap<>();
        // HashMap.put overwrites, so when two rows share a room the later wework id wins: rows
        // (r1,w1), (r1,w2) give {r1=w2}.
        selectByReplyId(replyId).forEach(r -> map.put(r.getChatRoomId(), r.getWeworkId()));
        return map;
    }

    /** 回复的群（未删除）：企微号 → 群。 */
    default Map<String, List<String>> queryChatRoomIdsByReplyId(Long replyId) {
        Map<String, List<String>> map = new HashMap<>();
        // Rows (r1,w1), (r2,w1), (r3,w2) give {w1=[r1,r2], w2=[r3]}; a room repeated under one
        // account appears twice in that account's list.
        selectByReplyId(replyId).forEach(r -> map.computeIfAbsent(r.getWeworkId(), k -> new ArrayList<>()).add(r.getChatRoomId()));
        return map;
    }

    List<LogicReplyChatRoomId> selectByReplyId(@Param("replyId") Long replyId);

    /** 商户、企业下这些群的入群欢迎语关系：relationId, replyId, configId。 */
    List<ReplyIdDto> queryIdsByChatRoomIds(@Param("chatRoomIds") Set<String> chatRoomIds, @Param("bizId") Long bizId,
                                           @Param("corpId") String corpId);

    default Set<Long> queryIdsByReplyIdAndWeworkIdsAndChatRoomIds(Set<String> chatRoomIds, Set<String> weworkIds, Long replyId) {
        // Keeps only the row ids; when no rows match, the result is an empty set.
        return queryByReplyIdAndWeworkIdsAndChatRoomIds(chatRoomIds, weworkIds, replyId).stream()
                .map(LogicReplyChatRoomId::getId).collect(Collectors.toSet());
    }

    /** 回复在这些企微号下的这些群（未删除）。 */
    List<LogicReplyChatRoomId> queryByReplyIdAndWeworkIdsAndChatRoomIds(@Param("chatRoomIds") Set<String> chatRoomIds,
                                                                        @Param("weworkIds") Set<String> weworkIds,
                                                                        @Param("replyId") Long replyId);
}
