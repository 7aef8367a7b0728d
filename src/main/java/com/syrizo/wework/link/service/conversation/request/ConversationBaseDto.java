/*
 * Holds the chat room id shared by room-level requests and checks it ahead of BaseRequest's check;
 * subclasses test their own field first, then call this.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class ConversationBaseDto extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 3606024987140588310L;
    protected String chatRoomId;

    @Override
    public boolean validate() {
        // A null, empty or whitespace-only id throws IllegalArgumentException, so once this passes
        // the return reduces to super.validate().
        Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId), "chatRoomId can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(chatRoomId);
    }
}
