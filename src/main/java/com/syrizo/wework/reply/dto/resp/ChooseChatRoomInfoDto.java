/*
 * Serializable response row that pairs a chosen WeWork account's profile and online flag with its
 * selected group chats.
 */
package com.syrizo.wework.reply.dto.resp;

import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 配置中勾选的一个企微号及其群
 */
@Data
public class ChooseChatRoomInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String alias;

    private String avatar;

    /** 1 在线, 0 不在线 */
    private Integer isOnLine;

    private List<ChatRoomBasicInfo> chatRoomInfo;
}
