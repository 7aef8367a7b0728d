/*
 * Request for chat room info for a wework account, with paging; to() turns it into the query
 * params for the data layer.
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomInfoQueryParams;

import java.io.Serializable;

import lombok.Data;

@Data
public class ChatRoomInfoReqDto implements Serializable{

    private static final long serialVersionUID = -5024243672451658555L;

    private String weworkId;

    private String chatRoomId;

    private PageDto pageDto;

    /**
     * Builds a new query object on each call, carrying weworkId and pageDto.
     */
    public ChatRoomInfoQueryParams to(){
        ChatRoomInfoQueryParams queryParams = new ChatRoomInfoQueryParams();
        queryParams.setWeworkId(this.weworkId);
        queryParams.setPageDto(this.pageDto);
        return queryParams;
    }
}
