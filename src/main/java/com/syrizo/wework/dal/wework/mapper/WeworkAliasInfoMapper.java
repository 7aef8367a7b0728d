/*
 * MyBatis mapper for member profile rows keyed by WeChat work id, on top of the generic tk Mapper
 * CRUD. It offers batch insert and update, lookups by one or many ids, the members of a chat room,
 * and a searchable list of chat room owners. queryAlias is only a List-typed entry point to the
 * Collection-based query.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.dto.ChatRoomOwnerQueryParams;
import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群成员资料 DAO
 */
public interface WeworkAliasInfoMapper extends Mapper<WeworkAliasInfo> {

    /** 这些企业微信号的资料。 */
    default List<WeworkAliasInfo> queryAlias(List<String> weworkIds) {
        // A List is a Collection, so the ids pass straight through with no copying or filtering.
        return queryAliasInfoByWeworkIds(weworkIds);
    }

    /**
     * Inserts every element of list in one mapper call bound to the name "list", and returns the
     * affected row count.
     */
    int batchInsert(@Param("list") List<WeworkAliasInfo> list);

    /** 按 id 更新资料字段。 */
    int batchUpdate(@Param("list") List<WeworkAliasInfo> list);

    List<WeworkAliasInfo> queryAliasInfoByWeworkIds(@Param("weworkIds") Collection<String> weworkIds);

    /**
     * Single-id lookup, for use when only one profile is needed.
     */
    WeworkAliasInfo selectAliasInfoByWeworkId(@Param("weworkId") String weworkId);

    /** 群内（未退群）成员的资料。 */
    List<WeworkAliasInfo> queryMemberInfo(@Param("chatRoomId") String chatRoomId);

    /** 企微号上报的这些群的群主中，id、昵称或别名含 weworkQuery 的；pageDto 不为空时分页。 */
    List<WeworkAliasInfo> queryChatRoomOwner(ChatRoomOwnerQueryParams params);
}
