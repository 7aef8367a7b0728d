/*
 * Paged request for one robot's chat room owner list, optionally narrowed by a name, wework number
 * or nickname search; to() copies it into ChatRoomOwnerQueryParams.
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomOwnerQueryParams;

import java.io.Serializable;

import lombok.Data;

/**
 * 群主列表请求入参
 *
 */
@Data
public class ChatRoomOwnerReqDto implements Serializable {

    private static final long serialVersionUID = 1235845491605353908L;

    /**
     * 机器人的weworkId
     */
    private String robotWeworkId;

    /**
     * 按名称、微信号或昵称搜索
     */
    private String weworkQuery;

    private PageDto pageDto;

    /**
     * Returns a new params object per call, copying null fields unchanged.
     */
    public ChatRoomOwnerQueryParams to() {
        ChatRoomOwnerQueryParams params = new ChatRoomOwnerQueryParams();
        params.setRobotWeworkId(robotWeworkId);
        params.setWeworkQuery(weworkQuery);
        params.setPageDto(pageDto);
        return params;
    }

}
