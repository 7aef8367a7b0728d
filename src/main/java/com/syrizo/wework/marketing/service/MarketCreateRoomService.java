package com.syrizo.wework.marketing.service;

import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dto.common.enums.MarketChatRoomStatus;
import com.syrizo.wework.marketing.dto.CreateRoomContext;

/**
 * create starts from a room context; changeStatus and abandon act on an existing MarketChatRoom
 * record, abandon with a reason.
 */
public interface MarketCreateRoomService {
    /**
     * 建群
     * @param ctx
     */
    void create(CreateRoomContext ctx);

    /**
     * 修改状态
     * @param marketChatRoom
     * @param status
     */
    void changeStatus(MarketChatRoom marketChatRoom, MarketChatRoomStatus status);

    /**
     * 抛弃任务
     * @param marketChatRoom
     * @param reason
     */
    void abandon(MarketChatRoom marketChatRoom, String reason);
}
