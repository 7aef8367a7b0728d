/*
 * Query for the chat rooms of one contact, paged, with a check that the contact id is given.
 */
package com.syrizo.wework.wework.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 查询联系人群聊列表
 */
@Data
public class QueryChatRoomDto {
    /**
     * 查询联系人id
     */
    private String contactId;
    /**
     * 分页查询
     */
    private PageDto pageDto;
    /**
     * Guava throws IllegalArgumentException with this message when contactId is null, empty or
     * whitespace; pageDto is not checked.
     */
    public void checkParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "查询联系人weworkId不能为空");
    }
}
