/*
 * Declares operations for the friend-request auto-accept configuration: enabling or disabling it,
 * listing its execution logs, accepting a friend request when an internal service calls in, and
 * looking up the enabled state for many accounts at once.
 */
package com.syrizo.wework.reply.service;

import com.syrizo.wework.reply.dto.req.EnableConfigReqDto;
import com.syrizo.wework.reply.dto.req.FriendAcceptLogListReq;
import com.syrizo.wework.reply.dto.req.FriendAcceptReq;
import com.syrizo.wework.reply.dto.resp.FriendAcceptLogResp;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p> (过期已接受的) 好友申请自动接受配置相关接口 </p>
 *
 */
public interface WeworkAddFriendAcceptService {

    /**
     * (过期已接受的)好友申请自动接受配置启用或禁用
     *
     * @param enableConfigReqDto
     */
    void enable(EnableConfigReqDto enableConfigReqDto);

    /**
     * (过期已接受的)好友申请自动接受结果执行日志
     *
     * @param friendAcceptLogListReq
     * @return List<FriendAcceptLogResp>
     */
    List<FriendAcceptLogResp> logList(FriendAcceptLogListReq friendAcceptLogListReq);

    /**
     * 企业内部服务调用(过期已接受的)好友申请接受
     *
     * @param friendAcceptReq
     */
    void acceptFriend(FriendAcceptReq friendAcceptReq);

    /**
     * Batch lookup scoped to one bizId and corpId. It takes a collection of wework ids and returns
     * Integer values keyed by String.
     */
    Map<String, Integer> queryIsEnabledByWeworkIds(Long bizId, String corpId, Collection<String> weworkIds);
}
