package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMarketDto;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * 营销计划的群（market_chat_room 表）DAO
 */
public interface MarketChatRoomMapper {

    /** 这些群所在的营销计划及计划组。 */
    List<ChatRoomMarketDto> queryMarketInfoByChatRoomIds(@Param("chatRoomIds") Set<String> chatRoomIds);
}
