/*
 * Request for a chat room's group QR code, identified by chatRoomId alone.
 */
package com.syrizo.wework.link.service.conversation.request;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 群聊道群二维码
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class QrCodeReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -650046983307876236L;

    /**
     * Validation is only the inherited chatRoomId and BaseRequest checks.
     */
    @Override
    public boolean validate() {
        return super.validate();
    }
}
