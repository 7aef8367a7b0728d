/*
 * Request for a paged keyword search of friend-reply configurations under one account, turned by
 * to into the data-layer query parameter.
 */
package com.syrizo.wework.reply.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.reply.dto.QueryReplyConfigListParam;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 好友回复分页查询请求参数
 * </p>
 **/
@Data
public class FriendReplyConfigListReq implements Serializable {

    private static final long serialVersionUID = 5025570133874498568L;

    /**
     * 企微id
     */
    private String weworkId;

    /**
     * 搜索关键词
     */
    private String query;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    public QueryReplyConfigListParam to() {
        QueryReplyConfigListParam param = new QueryReplyConfigListParam();
        param.setWeworkId(this.weworkId);
        // The request's query keyword maps onto the parameter's weworkQuery field. Like the other
        // fields it is passed on unchecked, so a null keyword or PageDto reaches the parameter as
        // is.
        param.setWeworkQuery(this.query);
        param.setPageDto(this.pageDto);
        return param;
    }
}
