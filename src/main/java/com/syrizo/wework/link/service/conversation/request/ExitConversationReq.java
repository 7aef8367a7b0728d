/*
 * Adds no fields to ConversationBaseDto, so it carries only the inherited ones, which toString
 * still prints.
 */
package com.syrizo.wework.link.service.conversation.request;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class ExitConversationReq extends ConversationBaseDto implements Serializable {
    private static final long serialVersionUID = -5764891579758994670L;
}
