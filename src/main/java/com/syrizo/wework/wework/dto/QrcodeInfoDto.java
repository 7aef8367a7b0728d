/*
 * Pairs a group chat id with the time its group QR code was last updated. The accessors are
 * written by hand, and @Data adds equals, hashCode and toString.
 */
package com.syrizo.wework.wework.dto;

import java.util.Date;

import lombok.Data;

@Data
public class QrcodeInfoDto {

    // 群聊Id
    private String chatRoomId;

    // 群二维码更新时间
    private Date qrcodeUpdateTime;

    public String getChatRoomId() {
        return chatRoomId;
    }

    public Date getQrcodeUpdateTime() {
        return qrcodeUpdateTime;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setQrcodeUpdateTime(Date qrcodeUpdateTime) {
        this.qrcodeUpdateTime = qrcodeUpdateTime;
    }
}
