/*
 * A chat room response with id, name and avatar, filled from either of two chat room entity types:
 * one overload writes into an existing instance, the other builds a new one.
 */
package com.syrizo.wework.wework.dto.response;

import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;

import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class WeworkChatRoomRespDto {
    /**
     * 群聊id
     */
    private String chatRoomId;

    /**
     * 群聊名称
     */
    private String chatRoomName;

    /**
     * 群头像
     */
    private String avatar;

    /**
     * Fills this instance in place; the avatar is looked up by the room id, so a room missing from
     * the map gets a null avatar.
     */
    public void from(WeworkChatRoom weworkChatRoom, Map<String, String> chatRoomIdAvatarMap) {
        setChatRoomId(weworkChatRoom.getChatRoomId());
        setChatRoomName(weworkChatRoom.getNickname());
        setAvatar(chatRoomIdAvatarMap.get(weworkChatRoom.getChatRoomId()));
    }

    /**
     * Builds a new instance from a report room; no avatar source is passed in, so avatar stays
     * null.
     */
    public static WeworkChatRoomRespDto from(final WeworkReportChatRoom wechatChatRoom) {
        WeworkChatRoomRespDto respDto = new WeworkChatRoomRespDto();
        respDto.setChatRoomId(wechatChatRoom.getChatRoomId());
        respDto.setChatRoomName(wechatChatRoom.getNickname());
        return respDto;
    }
}
