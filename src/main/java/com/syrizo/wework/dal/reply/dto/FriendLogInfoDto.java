/*
 * Serializable result of queryFriendLogByApplyRequestId: the error message plus the contact's
 * nickname and avatar for one friend request.
 */
package com.syrizo.wework.dal.reply.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 好友申请记录中的错误与联系人信息
 */
@Data
public class FriendLogInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String applyRequestId;

    private String errorMsg;

    private String contactNickname;

    private String contactAvatar;
}
