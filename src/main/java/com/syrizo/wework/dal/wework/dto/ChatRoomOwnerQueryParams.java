/*
 * Carries an owner search over a set of chat rooms for one wework account, with a PageDto for
 * paging; Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 群主查询条件：这些群的群主中，id、昵称或别名含 weworkQuery 的
 */
@Data
public class ChatRoomOwnerQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robotWeworkId;

    private String weworkQuery;

    private PageDto pageDto;

    private Set<String> chatRoomIds;
}
