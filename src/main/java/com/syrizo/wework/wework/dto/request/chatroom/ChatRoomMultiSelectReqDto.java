/*
 * Request for selecting several group chats at once, sent as a set of per-account selections with
 * paging.
 */
package com.syrizo.wework.wework.dto.request.chatroom;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;

import java.io.Serializable;
import java.util.LinkedHashSet;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 描述: 群聊多选
 *
 **/
@Data
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
public class ChatRoomMultiSelectReqDto implements Serializable {

    private static final long serialVersionUID = -4219070086473995053L;

    /**
     * The LinkedHashSet drops duplicate selections, judged by the element's equals and hashCode,
     * and keeps them in the order they were added.
     */
    private LinkedHashSet<MultiSelectSingleWeworkInChatRoomListReqDto> selectChatRoom;

    private PageDto pageDto;
}
