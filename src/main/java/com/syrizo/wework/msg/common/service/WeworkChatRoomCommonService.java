/*
 * Declares a batch lookup of chat room basic info from wework and chat room ID pairs, scoped by
 * corp and biz IDs.
 */
package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;

import java.util.List;

/**
 * 群Service
 *
 */
public interface WeworkChatRoomCommonService {

    List<ChatRoomBasicInfoDto> queryChatRoomBatch(List<WeworkAndChatRoomDto> list, String corpId, Long bizId);

}
