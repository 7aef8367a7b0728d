/*
 * Row of selectByChatRoomIds: one group's join-group reply, with its enabled flag and message.
 */
package com.syrizo.wework.dal.reply.dto;

import lombok.Data;

/**
 * 群的入群欢迎语，id 为回复 id
 */
@Data
public class SimpleReplyConfigDto {
    private Long id;

    private String chatRoomId;

    private Integer isEnabled;

    private String message;
}
