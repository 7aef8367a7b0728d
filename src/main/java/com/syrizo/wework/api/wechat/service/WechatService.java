/*
 * Declares the service contract for finding which WeChat IDs have enterprise WeChat ability,
 * checking friend status from the enterprise side, and accepting external contact requests.
 */
package com.syrizo.wework.api.wechat.service;

import com.syrizo.wework.api.wechat.dto.AcceptWxFriendReq;
import com.syrizo.wework.api.wechat.dto.FriendReq;
import com.syrizo.wework.api.wechat.dto.FriendResp;
import com.syrizo.wework.api.wechat.dto.WeworkAbility;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;

import java.util.List;
import java.util.Set;

/**
 * Both query methods take a Long bizEncryIds for the enterprise, and wxIds is a Set, so a repeated
 * ID is passed only once.
 */
public interface WechatService {
    /**
     * 查询微信号所属企业微信能力信息
     * @param wxIds 微信号id
     * @param bizEncryIds 企业加密bizId
     */
    List<WeworkAbility> queryHaveWeworkAbility(Set<String> wxIds, Long bizEncryIds);

    /**
     * 从企业微信端查询微信好友关系
     */
    List<FriendResp> queryFriendStatus(Set<FriendReq> friendReqList, Long bizEncryIds);

    /**
     * 接收外部联系人申请
     */
    BaseResponse acceptFriendInWework(AcceptWxFriendReq httpReq);
}
