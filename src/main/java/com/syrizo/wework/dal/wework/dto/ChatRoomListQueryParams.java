/*
 * Carries the chat room list filters as independent nullable fields. They cover text and
 * member-count range filters, an owner flag, group and tag filters, id sets that limit which rooms
 * or accounts count, bizId scope and a PageDto. Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import lombok.Data;

/**
 * 管理的企微号所在群的查询条件；为空的条件不过滤
 */
@Data
public class ChatRoomListQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String chatRoomName;

    private String ownerWeworkId;

    private Integer memberCountMin;

    private Integer memberCountMax;

    /** "1" 群主是管理的企微号, "0" 不是 */
    private String isRobotOwner;

    private Set<Long> groupIdSet;

    private PageDto pageDto;

    private List<String> includeChatRoomIds;

    /** 无标签 */
    private Long noTagId;

    private Set<String> manageWeworkIdSet;

    private Long bizId;

    /** 群须由这些企微号上报 */
    private Set<String> inChatRoomWeworkIdSet;

    private Set<String> chatRoomIds;
}
