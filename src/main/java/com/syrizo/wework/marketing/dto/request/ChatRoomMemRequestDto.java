/*
 * Filters for listing members of a plan's rooms: the plan id, an optional room and membership
 * status, and paging.
 */
package com.syrizo.wework.marketing.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码群成员列表的请求
 */
@Data
public class ChatRoomMemRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 计划id */
    private Long id;

    private String chatRoomId;

    /** ChatRoomMemStatusType */
    private Integer status;

    private PageDto pageDto;
}
