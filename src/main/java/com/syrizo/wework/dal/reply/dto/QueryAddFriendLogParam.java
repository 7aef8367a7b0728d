/*
 * Filter for queryLogList and countLogList: one wework account within a merchant and corp, with
 * status compared to is_friend and an optional page.
 */
package com.syrizo.wework.dal.reply.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * 自动通过好友记录的查询条件；status 为 is_friend
 */
@Data
public class QueryAddFriendLogParam {
    private String weworkId;

    private Integer status;

    private PageDto pageDto;

    private Long bizId;

    private String corpId;
}
