/*
 * Holds the filters for listing group chats (robot id, group nickname and owner nickname) together
 * with paging.
 */
package com.syrizo.wework.wework.dto.request.chatroom;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 查询群聊列表
 *
 */
@Data
public class ChatRoomQueryReqDto implements Serializable {

    private static final long serialVersionUID = -5024243672451658555L;

    private String robotWeworkId;

    private String chatRoomNickname;

    private String ownerNickname;

    private PageDto pageDto;
}
