/*
 * Request to remove the users in targetIds from the chat room chatRoomId; validation checks the
 * list, then the room id, then BaseRequest.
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
 * 群聊踢人
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class KickFromConversationReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = 578963825607398612L;
    /**
     * With callSuper false, equals and hashCode compare only this list, not chatRoomId.
     */
    private List<String> targetIds;

    @Override
    public boolean validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(targetIds), "targetIds can not be null or empty");
        return super.validate() && CollectionUtils.isNotEmpty(targetIds);
    }
}
