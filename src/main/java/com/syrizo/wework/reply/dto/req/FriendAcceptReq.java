/*
 * Request to accept a friend request between a member and a contact; validate rejects missing ids
 * before the request is acted on.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 接受好友请求参数
 * </p>
 **/
@Data
public class FriendAcceptReq implements Serializable {

    private static final long serialVersionUID = 5514612962400967362L;

    /**
     * 成员 id
     */
    private String weworkId;

    /**
     * 联系人 id
     */
    private String targetWeworkId;

    public void validate() {
        // isNotBlank rejects null, empty and whitespace-only ids alike. The member check runs
        // first, so when both ids are missing only its message is reported.
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "没有选择成员");

        Preconditions.checkArgument(StringUtils.isNotBlank(targetWeworkId), "没有选择联系人");
    }

}
