package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMemInfoDto;
import com.syrizo.wework.dal.marketing.dto.QueryChatRoomMemParams;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 经活码入群的成员（market_chat_room_member 表，由消息处理写入）DAO
 */
public interface MarketChatRoomMemberMapper {

    /** 计划的入群人次。 */
    int countJoinChatRoomNum(@Param("planId") Long planId);

    /** 计划的一个群的成员，新的在前。 */
    List<ChatRoomMemInfoDto> selectChatRoomMemberList(QueryChatRoomMemParams params);
}
