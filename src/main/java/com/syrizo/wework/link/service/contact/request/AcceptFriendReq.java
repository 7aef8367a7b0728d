/*
 * Request to accept a pending friend request from the user named by targetId, where validate
 * rejects a blank id.
 */
package com.syrizo.wework.link.service.contact.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * Description: 同意好友请求
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class AcceptFriendReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -1484669667119435501L;
    /**
     * 同意好友请求的用户id
     */
    String targetId;

    /**
     * A null, empty or whitespace-only targetId throws IllegalArgumentException, so the isNotEmpty
     * term is always true when reached and a false result can only come from BaseRequest.
     */
    @Override
    public boolean validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(targetId), "targetId can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(targetId);
    }
}
