/*
 * Holds a group chat's avatar, name, id and member count. Lombok's @Data adds setters, equals,
 * hashCode and toString, and the hand-written getters replace the ones it would generate.
 */
package com.syrizo.wework.wework.dto;

import lombok.Data;

@Data
public class ChatRoomInfo {
    String avatar;
    String chatRoomName;
    String chatRoomId;
    /**
     * This is a boxed Integer, so it stays null when the no-arg constructor is used.
     */
    Integer memberCount;

    public ChatRoomInfo() {
    }

    public ChatRoomInfo(String avatar, String chatRoomName, String chatRoomId, Integer memberCount) {
        this.avatar = avatar;
        this.chatRoomName = chatRoomName;
        this.chatRoomId = chatRoomId;
        this.memberCount = memberCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getChatRoomName() {
        return chatRoomName;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public Integer getMemberCount() {
        return memberCount;
    }
}
