/*
 * One row of the group-join welcome message list: the config id, its enabled flag, the messages,
 * the group chats it covers and the last update.
 */
package com.syrizo.wework.reply.dto.resp;

import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;
import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 入群欢迎语列表的一行
 */
@Data
public class JoinGroupReplyListResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer isEnabled;

    private List<AutoReplyMessageDto> messageList;

    private List<ChatRoomBasicInfo> chatRoomNameList;

    private SimpleUserInfoDto updater;

    private Date updateTime;
}
