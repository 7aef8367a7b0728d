/*
 * Request to add the users in targetIds to the chat room chatRoomId; validation checks the list,
 * then the room id, then BaseRequest, throwing on the first failed precondition.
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
 * 加入群聊
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class JoinInConversationReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = 6585330933679142760L;

    private List<String> targetIds;

    @Override
    public boolean validate() {
        // A null or empty list throws IllegalArgumentException before chatRoomId is examined, so
        // this message wins when both are missing.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(targetIds), "targetIds can not be null or empty");
        return super.validate() && CollectionUtils.isNotEmpty(targetIds);
    }
}
