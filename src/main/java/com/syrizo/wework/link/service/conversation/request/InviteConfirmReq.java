/*
 * Adds an isOpen flag to ConversationBaseDto's fields; it is false unless set, and Lombok names
 * its accessors isOpen() and setOpen().
 */
package com.syrizo.wework.link.service.conversation.request;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class InviteConfirmReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = 1853251826101324548L;

    // true-开启确认，false-关闭确认
    boolean isOpen;
}
