/*
 * Declares conversion between a collection of auto-reply message DTOs and the string stored in the
 * database, and parsing that string back into a list.
 */
package com.syrizo.wework.reply.service;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import java.util.Collection;
import java.util.List;

public interface ReplyMessageDtoService {
    /**
     * 从自动回复消息实体转换为DB存储string
     *
     * @return
     */
    String toReplyMessageStr(Collection<AutoReplyMessageDto> autoReplyMessageDtoCollection);

    List<AutoReplyMessageDto> parseAutoReplyMessageDtoList(String replyMessage,boolean ignoreFailed);
}
