package com.syrizo.wework.dal.wework.mapper;

/**
 * 群标签关系 DAO（群标签的读写随群标签的功能加入）
 */
public interface WeworkChatRoomLabelRelationMapper {
}
