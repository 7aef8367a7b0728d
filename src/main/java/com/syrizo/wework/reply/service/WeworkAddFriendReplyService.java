/*
 * Declares operations for the single-chat auto-reply configuration: enabling or disabling it,
 * batch adding, modifying, and fetching details by config id.
 */
package com.syrizo.wework.reply.service;

import com.syrizo.wework.reply.dto.req.ConfigIdReqDto;
import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.ReplyAddOrModReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyDetailResp;

/**
 * <p> 单聊自动回复相关接口 </p>
 *
 */
public interface WeworkAddFriendReplyService {

    /**
     * Takes the same EnableConfigReqDto that the accept and remark services use for their own
     * enable operations.
     */
    void enable(EnableConfigReqDto enableConfigReqDto);

    /**
     * 新增 单聊自动回复 配置并启用
     */
    void batchAdd(ReplyAddOrModReq replyAddOrModReq);

    /**
     * 修改 单聊自动回复
     */
    void mod(ReplyAddOrModReq replyAddOrModReq);

    /**
     * 单聊自动回复详情
     */
    FriendReplyDetailResp detail(ConfigIdReqDto configIdReqDto);
}
