/*
 * Declares two entry points: handling one accept-friend callback, and replaying callbacks held in
 * the queue for given contacts.
 */
package com.syrizo.wework.pub.service;

import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;

import java.util.List;

public interface WechatService {

    /**
     * 同意微信好友 回调
     * @param response
     */
    void acceptWxFriendCallback(OpBaseResponse response);

    /**
     * 查询并处理队列中这些联系人的同意好友回调
     * @param list
     */
    void findInQueueContact(List<WeworkContact> list);
}
