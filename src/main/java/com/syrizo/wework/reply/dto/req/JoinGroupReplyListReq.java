/*
 * Request for a paged list of join-group auto-replies, filtered by group name; to builds the
 * data-layer parameter from it.
 */
package com.syrizo.wework.reply.dto.req;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.reply.dto.JoinGroupReplyListParam;
import com.syrizo.wework.dto.common.enums.AutoReplyType;

import java.io.Serializable;

import lombok.Data;

/**
 * <p>
 * 入群回复分页查询请求参数
 * </p>
 **/
@Data
public class JoinGroupReplyListReq implements Serializable {

    private static final long serialVersionUID = 6775265788639479971L;

    /**
     * 群名称
     */
    private String nickname;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    public JoinGroupReplyListParam to() {
        JoinGroupReplyListParam param = new JoinGroupReplyListParam();
        param.setChatRoomName(nickname);
        param.setPageDto(pageDto);
        // The reply type is always set to the join-group value, whatever the input. Callers cannot
        // pick another reply type through this request.
        param.setReplyType(AutoReplyType.JOIN_GROUP.getValue());
        return param;
    }

}
