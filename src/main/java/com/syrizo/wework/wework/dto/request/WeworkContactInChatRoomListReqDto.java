/*
 * Carries a robot id, a contact id and paging for a chat room member query, with validate()
 * checking the two ids before use.
 */
package com.syrizo.wework.wework.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

/**
 * 已选群成员请求参数
 *
 */
@Data
public class WeworkContactInChatRoomListReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;

    /**
     * 机器人微信id
     */
    private String robotWeworkId;

    /**
     * 联系人微信id
     */
    private String contactId;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    /**
     * 校验必填
     */
    public void validate() {
        // Guava checkArgument throws IllegalArgumentException with the given message; null, empty
        // or whitespace-only ids fail, and the robot id is checked first. Paging is not checked.
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWeworkId), "机器人微信id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "联系人微信id为空");
    }
}
