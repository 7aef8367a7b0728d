/*
 * Request to publish a notice text in the chat room chatRoomId, checking the notice before the
 * room id and BaseRequest.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 群聊公告发布
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class PublishNoticeReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = 2788922821770663430L;
    private String roomNotice;

    @Override
    public boolean validate() {
        // isNotEmpty rejects only null and "", so a whitespace-only notice such as " " passes,
        // while a blank chatRoomId still throws.
        Preconditions.checkArgument(StringUtils.isNotEmpty(roomNotice), "roomNotice can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(roomNotice);
    }
}
