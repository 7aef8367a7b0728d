/*
 * MyBatis mapper for the latest chat room rows. Several SQL lookups by names, ids, merchant or
 * enterprise take a containsDel flag or fixed deletion rules. Four default methods run one of
 * these queries and reshape its rows into a HashMap: member remarks, member nicknames, owners, and
 * room names. In each map a later row with the same key overwrites an earlier one. A room the
 * query does not return is absent from the map, not mapped to null.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群（最新信息）DAO
 */
public interface WeworkChatRoomMapper extends Mapper<WeworkChatRoom> {

    /** 群名在 names 中的群；containsDel 为 false 时不含已删除的。 */
    List<WeworkChatRoom> queryChatRoomInfoByNames(@Param("names") Collection<String> names, @Param("containsDel") boolean containsDel);

    /** 群内（未退群）成员id → 群备注（可为空）。 */
    default Map<String, String> queryChatRoomMemberRemark(String chatRoomId) {
        Map<String, String> result = new HashMap<>();
        // put overwrites, so if a member occurs twice the last row's remark wins. A null remark is
        // stored as a null value, because HashMap allows it.
        queryChatRoomMembers(chatRoomId).forEach(r -> result.put(r.getMemberId(), r.getMemberRemark()));
        return result;
    }

    /**
     * Returns relation rows; only memberId and memberRemark are read by the default method above.
     */
    List<WeworkChatRoomRelation> queryChatRoomMembers(@Param("chatRoomId") String chatRoomId);

    /** 群 → 群内成员昵称（以“、”相连），无名群的显示名。 */
    default Map<String, String> queryPartMemberNickname(Set<String> chatRoomIds) {
        Map<String, String> result = new HashMap<>();
        // Keys by chatRoomId and takes the nickname field of each row, which the query fills with
        // the joined member names.
        queryMemberNicknames(chatRoomIds).forEach(r -> result.put(r.getChatRoomId(), r.getNickname()));
        return result;
    }

    List<WeworkChatRoom> queryMemberNicknames(@Param("chatRoomIds") Set<String> chatRoomIds);

    /** 商户的这些群（未删除）。 */
    List<WeworkChatRoom> queryChatRoomByChatRoomIds(@Param("chatRoomIds") List<String> chatRoomIds, @Param("bizId") Long bizId);

    /** 这些群（未删除）的群主：群id → 群主。 */
    default Map<String, String> queryOwnerByChatRoomIds(List<String> chatRoomIds) {
        Map<String, String> result = new HashMap<>();
        // Hard-codes containsDel as false, so deleted rooms never appear in the owner map. For
        // example, ids [r1, r2] with r2 deleted give only {r1=owner}.
        queryChatRoomNameByChatroomId(chatRoomIds, false).forEach(r -> result.put(r.getChatRoomId(), r.getOwner()));
        return result;
    }

    /** 这些群；containsDel 为 false 时不含已删除的。 */
    List<WeworkChatRoom> queryChatRoomNameByChatroomId(@Param("chatRoomIds") Collection<String> chatRoomIds, @Param("containsDel") boolean containsDel);

    /** 商户、企业下的这些群（含已删除）。 */
    List<WeworkChatRoom> queryByChatRoomIds(@Param("chatRoomIds") Collection<String> chatRoomIds, @Param("corpId") String corpId,
                                            @Param("bizId") Long bizId);

    /** 商户、企业下这些群的群名：群id → 群名。 */
    default Map<String, String> queryChatRoomIdName(List<String> chatRoomIds, String corpId, Long bizId) {
        Map<String, String> result = new HashMap<>();
        // Runs the enterprise- and merchant-scoped query, which includes deleted rooms, so names
        // of deleted rooms are returned as well.
        queryByChatRoomIds(chatRoomIds, corpId, bizId).forEach(r -> result.put(r.getChatRoomId(), r.getNickname()));
        return result;
    }

    /** 商户的这个群（含已删除），没有时为 null。 */
    WeworkChatRoom queryChatRoomByChatRoomId(@Param("bizId") Long bizId, @Param("chatRoomId") String chatRoomId);
}
