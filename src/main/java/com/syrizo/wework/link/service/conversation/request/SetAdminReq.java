/*
 * Request to grant or revoke admin rights in chat room chatRoomId for the users in targetIds, with
 * setType choosing the action.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 设置管理员
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class SetAdminReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -7559446117520150556L;
    private List<String> targetIds;

    /**
     * 1:add;2:deletd
     */
    private int setType;

    @Override
    public boolean validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(targetIds), "targetIds can not be null or empty");
        // setType is an int defaulting to 0, so a request that never sets it throws here; for
        // example 0 or 3 fails, while 1 or 2 passes.
        Preconditions.checkArgument(setType >= 1 && setType <= 2, "setType should in [1,2], 1:add; 2:deletd");
        return super.validate() && CollectionUtils.isNotEmpty(targetIds) && setType >= 1 && setType <= 2;
    }
}
