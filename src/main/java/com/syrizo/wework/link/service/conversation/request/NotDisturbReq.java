/*
 * Adds an isOpen flag to ConversationBaseDto's fields; as a primitive it stays false unless set,
 * which the flag's comment treats as off.
 */
package com.syrizo.wework.link.service.conversation.request;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class NotDisturbReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -2016298359316238044L;

    // true-开启免打扰，false-关闭免打扰
    boolean isOpen;
}
