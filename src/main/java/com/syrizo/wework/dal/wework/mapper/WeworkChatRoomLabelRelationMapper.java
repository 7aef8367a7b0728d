/*
 * MyBatis mapper for chat room label links, with generic CRUD plus a lookup of a room's label ids
 * scoped by merchant, enterprise and room.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkChatRoomLabelRelation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群的标签（wework_chat_room_label_relation 表）DAO
 */
public interface WeworkChatRoomLabelRelationMapper extends Mapper<WeworkChatRoomLabelRelation> {

    /** 群的标签id。 */
    List<String> queryLabelsByChatRoomId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("chatRoomId") String chatRoomId);

    /**
     * This is not one multi-row statement: each element goes through insertSelective, which skips
     * null fields. A failure partway through leaves the earlier rows inserted unless the caller
     * runs inside a transaction.
     */
    default void batchInsert(List<WeworkChatRoomLabelRelation> list) {
        list.forEach(this::insertSelective);
    }
}
