/*
 * MyBatis mapper for chat room membership rows: which member is in which room, with role and quit
 * flag. SQL queries return admins, a merchant's accounts in rooms, member ids, one account's quit
 * status and member counts. Two default methods group or convert the raw rows into maps keyed by
 * chat room id.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群与成员关系 DAO
 */
public interface WeworkChatRoomRelationMapper extends Mapper<WeworkChatRoomRelation> {

    /** 这些群的管理员：群id → 管理员id。 */
    default Map<String, List<String>> queryChatRoomAdmin(Collection<String> chatRoomIds) {
        Map<String, List<String>> result = new HashMap<>();
        // The admin query runs only with at least one id; a null or empty input returns an empty
        // map without touching the database.
        if (chatRoomIds != null && !chatRoomIds.isEmpty()) {
            // Groups member ids per room in row order. For example, rows (r1,a), (r1,b), (r2,c)
            // give {r1=[a,b], r2=[c]}.
            queryChatRoomAdmins(chatRoomIds).forEach(r -> result.computeIfAbsent(r.getChatRoomId(), k -> new ArrayList<>()).add(r.getMemberId()));
        }
        return result;
    }

    /** 这些群里角色为管理员的（未退群）成员。 */
    List<WeworkChatRoomRelation> queryChatRoomAdmins(@Param("chatRoomIds") Collection<String> chatRoomIds);

    /** 这些群里商户的企微号（未退群）。 */
    List<WeworkChatRoomRelation> queryChatRoomRobot(@Param("chatRoomIds") Collection<String> chatRoomIds, @Param("bizId") Long bizId);

    /** 群内（未退群）成员id。 */
    List<String> queryMemberWechat(@Param("chatRoomId") String chatRoomId);

    /** 企微号在群里的退群标记（is_deleted），不在群里为空。 */
    Integer queryChatRoomStatus(@Param("chatRoomId") String chatRoomId, @Param("weworkId") String weworkId);

    /** 群内（未退群）成员数。 */
    int getMemberCount(@Param("chatRoomId") String chatRoomId);

    /** 这些群内（未退群）成员数：群id → 人数（没有成员的群不在其中）。 */
    default Map<String, Integer> getMemberCountMap(Set<String> chatRoomIds) {
        Map<String, Integer> result = new HashMap<>();
        // Each row is a column map with the keys "chatRoomId" and "num". The count is read as
        // Number and narrowed with intValue, so it works whatever numeric type the row carries. A
        // duplicate room id keeps the last row.
        countMembers(chatRoomIds).forEach(r -> result.put((String) r.get("chatRoomId"), ((Number) r.get("num")).intValue()));
        return result;
    }

    /**
     * Raw per-room counts as column maps; the key names must stay "chatRoomId" and "num" to match
     * getMemberCountMap.
     */
    List<Map<String, Object>> countMembers(@Param("chatRoomIds") Set<String> chatRoomIds);
}
