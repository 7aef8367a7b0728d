/*
 * Carries one wework id and a PageDto for a paged chat room detail query, with accessors generated
 * by Lombok.
 */
package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群详情的查询条件
 */
@Data
public class ChatRoomInfoQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private PageDto pageDto;
}
