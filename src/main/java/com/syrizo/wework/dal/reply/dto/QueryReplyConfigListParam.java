/*
 * Filter for the add-friend settings list. It narrows by merchant and corp, by a wework id or
 * fuzzy query, and by the accounts bound to userIds.
 */
package com.syrizo.wework.dal.reply.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Set;

import lombok.Data;

/**
 * 加好友配置列表的查询条件：userIds 绑定的企微号，weworkQuery 模糊匹配
 */
@Data
public class QueryReplyConfigListParam {
    private String weworkId;

    private String weworkQuery;

    private PageDto pageDto;

    private Long bizId;

    private String corpId;

    private Set<Long> userIds;
}
