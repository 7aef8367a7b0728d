package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMarketDto;
import com.syrizo.wework.dal.marketing.dto.TriggerDto;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

/**
 * 营销计划的群（market_chat_room 表）DAO
 */
public interface MarketChatRoomMapper {

    /** 这些群所在的营销计划及计划组。 */
    List<ChatRoomMarketDto> queryMarketInfoByChatRoomIds(@Param("chatRoomIds") Set<String> chatRoomIds);

    /** 群所在（未移出的）群活码计划的未删除群发任务。 */
    List<TriggerDto> queryCandidateSendTask(@Param("chatRoomId") String chatRoomId);

    /** 计划在时间段内（端点为空时不限）建的群（未移出）；groupIds 不为空时只取这些计划组的。 */
    List<MarketChatRoom> queryCreateByTime(@Param("planId") Long planId, @Param("startTime") Date startTime,
                                           @Param("endTime") Date endTime, @Param("groupIds") List<Long> groupIds);
}
