/*
 * Request for a paged list of friend-acceptance log entries, filtered by member id and execution
 * status; to copies these fields into the data-layer query parameter.
 */
package com.syrizo.wework.reply.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.reply.dto.QueryAddFriendLogParam;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 加好友接受记录请求参数
 * </p>
 **/
@Data
public class FriendAcceptLogListReq implements Serializable {

    private static final long serialVersionUID = -8833938829751636820L;

    /**
     * 成员 id
     */
    private String weworkId;

    /**
     * 执行状态
     */
    private Integer status;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    /**
     * Copies each field as is, with no validation, so a null member id, status or PageDto passes
     * straight through to the query parameter.
     */
    public QueryAddFriendLogParam to() {
        QueryAddFriendLogParam param = new QueryAddFriendLogParam();
        param.setWeworkId(this.weworkId);
        param.setStatus(this.status);
        param.setPageDto(this.pageDto);
        return param;
    }

}
