/*
 * Filter for queryJoinGroupReplyIds: merchant, corp, reply type, chat room name and an optional
 * page.
 */
package com.syrizo.wework.dal.reply.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * 入群欢迎语列表的查询条件
 */
@Data
public class JoinGroupReplyListParam {
    private String chatRoomName;

    private PageDto pageDto;

    private Integer replyType;

    private Long bizId;

    private String corpId;
}
