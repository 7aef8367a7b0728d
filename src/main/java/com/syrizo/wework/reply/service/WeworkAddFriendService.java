package com.syrizo.wework.reply.service;

import com.syrizo.wework.reply.dto.req.CheckAutoReplyDto;
import com.syrizo.wework.reply.dto.req.FriendReplyConfigListReq;
import com.syrizo.wework.reply.dto.resp.FriendReplyConfigResp;

import java.util.List;

/**
 * <p> 单聊自动回复「配置列表」查询相关接口 </p>
 *
 */
public interface WeworkAddFriendService {

    /**
     * 单聊自动回复「配置列表」查询
     *
     * @param friendReplyConfigListReq
     * @return List<FriendReplyConfigResp>
     */
    List<FriendReplyConfigResp> list(FriendReplyConfigListReq friendReplyConfigListReq);

    /**
     * 配置冲突检查
     */
    void check(CheckAutoReplyDto checkAutoReplyDto);

}
