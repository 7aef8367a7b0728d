/*
 * Groups a list of rooms under one account for the response, taking the account details from the
 * first room.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.marketing.dto.SelectChatRoomInfoDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 一个企微号及计划组为它选择的群
 */
@Data
public class ChatRoomRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String avatar;

    private List<SelectChatRoomInfoDto> chatRooms;

    /**
     * The rooms of one account (all share its weworkId); the account is taken from the first.
     */
    public static ChatRoomRes buildChatRoomRes(List<SelectChatRoomInfoDto> list) {
        ChatRoomRes res = new ChatRoomRes();
        // The list must be non-empty, since get(0) throws IndexOutOfBoundsException on an empty
        // list; any room from another account would still be shown under the first room's account.
        SelectChatRoomInfoDto first = list.get(0);
        res.setWeworkId(first.getWeworkId());
        res.setNickname(first.getNickname());
        res.setAvatar(first.getAvatar());
        // The list is stored as given, not copied, so later changes to it appear in the response.
        res.setChatRooms(list);
        return res;
    }
}
