/*
 * Carries the member-list filters for one account's chat rooms. The Boolean inContactList has
 * three states, and null applies no friend filter at all; Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号所在群的成员查询条件；为空的条件不过滤
 */
@Data
public class ChatRoomMemberListQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 成员id、昵称、别名（模糊） */
    private String weworkQuery;

    private String mobile;

    /** 群标签组 */
    private Long groupId;

    /** true 只要企微号的好友, false 只要非好友 */
    private Boolean inContactList;

    private String robotWeworkId;

    private String chatRoomName;

    private PageDto pageDto;

    private Long bizId;
}
