/*
 * Request to rename the chat room chatRoomId to newRoomName, checking the new name before the room
 * id and BaseRequest.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 群聊改名
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class RenameConversationReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -7914732820544706790L;
    String newRoomName;

    @Override
    public boolean validate() {
        Preconditions.checkArgument(StringUtils.isNotEmpty(newRoomName), "newRoomName can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(newRoomName);
    }
}
