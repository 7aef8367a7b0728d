/*
 * Serializable request describing a friend application between a robot account and a friend
 * account, with validate() for rejecting it before use when required fields are missing.
 */
package com.syrizo.wework.api.wechat.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class AcceptWxFriendReq implements Serializable {
    private static final long serialVersionUID = -6912974237480151810L;
    Long bizId;
    String url;
    String robotWechatId;
    String friendWechatId;
    boolean control;
    Integer addType;
    String addSource;
    String applyContent;
    Date receiveTime;

    /**
     * Checks bizId, robotWechatId, friendWechatId and url in that order and throws
     * IllegalArgumentException for the first that fails; whitespace-only strings also fail.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWechatId), "robotWechatId is null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(friendWechatId),"friendWechatId is null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(url),"url is null or empty");
    }
}
