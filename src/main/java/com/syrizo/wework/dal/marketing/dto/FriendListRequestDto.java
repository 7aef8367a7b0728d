/*
 * Lombok bean holding the filters for a plan's add-friend list: plan id, business id, status, and
 * optional paging.
 */
package com.syrizo.wework.dal.marketing.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码加好友列表的查询条件
 */
@Data
public class FriendListRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 计划id */
    private Long id;

    private Long bizId;

    /** AddFriendStatusType（查询时加 1） */
    private Integer status;

    /**
     * Optional paging for the list query.
     */
    private PageDto pageDto;
}
