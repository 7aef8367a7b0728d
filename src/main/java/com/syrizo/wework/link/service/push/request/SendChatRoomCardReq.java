/*
 * A push item that sends a chat room card, identified by chatRoomId.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendChatRoomCardReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = 4170142316134713538L;
    private String chatRoomId;

    @Override
    public boolean validate() {
        // Uses isNotEmpty, so a whitespace-only chatRoomId passes while targetId in
        // super.validate() must be non-blank; chatRoomId is checked first.
        Preconditions.checkArgument(StringUtils.isNotEmpty(chatRoomId), "chatRoomId can not be null or empty");
        return super.validate()
                && StringUtils.isNotEmpty(chatRoomId)
                ;
    }
}
