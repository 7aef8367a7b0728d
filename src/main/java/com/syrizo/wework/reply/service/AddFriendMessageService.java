/*
 * Declares the single entry point that handles a WeworkMessage as a friend-request event.
 */
package com.syrizo.wework.reply.service;

import com.syrizo.wework.msg.common.model.WeworkMessage;

public interface AddFriendMessageService {
    /**
     * 处理好友申请
     *
     * @param weworkMessage
     */
    void handleAddFriendMessage(WeworkMessage weworkMessage);
}
