/*
 * Request for one page of a plan's rooms, identified by the plan id plus paging settings.
 */
package com.syrizo.wework.marketing.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码群列表的请求
 */
@Data
public class JoinChatRoomRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 计划id */
    private Long id;

    private PageDto pageDto;
}
