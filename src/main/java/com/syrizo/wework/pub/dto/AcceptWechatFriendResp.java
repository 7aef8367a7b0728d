/*
 * Holds the ids parsed from a successful accept-friend callback body: the robot's and the friend's
 * WeChat and WeWork ids.
 */
package com.syrizo.wework.pub.dto;

import lombok.Data;

@Data
public class AcceptWechatFriendResp {

    /**
     * 微友Id
     */
    String friendWeChatId;

    /**
     * 企业微友Id (加好友人)
     */
    String friendWeWorkId;

    /**
     * 微信号id
     */
    String robotWeChatId;

    /**
     * 企业微信id (微信号id)
     */
    String robotWeWorkId;

}
