/*
 * Request to transfer ownership of chat room chatRoomId to the user newOwnerTargetId, checking
 * that id before the room id and BaseRequest.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 群聊转让
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class SetOwnerReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -4924594029556351846L;
    String newOwnerTargetId;

    @Override
    public boolean validate() {
        // Null or "" throws IllegalArgumentException; a whitespace-only id passes, unlike
        // chatRoomId, which is tested with isNotBlank.
        Preconditions.checkArgument(StringUtils.isNotEmpty(newOwnerTargetId), "newOwnerTargetId can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(newOwnerTargetId);
    }
}
