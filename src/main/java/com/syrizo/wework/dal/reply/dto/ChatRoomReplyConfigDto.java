/*
 * One reply-by-group row from queryJoinGroupConfigListByReplyIds. A reply with several groups
 * yields several rows that share the same id.
 */
package com.syrizo.wework.dal.reply.dto;

import java.util.Date;

import lombok.Data;

/**
 * 入群欢迎语的一个群（一行一个 回复 × 群），id 为回复 id
 */
@Data
public class ChatRoomReplyConfigDto {
    private Long id;

    private String chatRoomId;

    private String chatRoomNickname;

    private Integer isEnabled;

    private String message;

    private String owner;

    /** 群是否已删除，群没有记录时为空 */
    private Integer isDeleted;

    private Long updaterId;

    private Date updateTime;
}
