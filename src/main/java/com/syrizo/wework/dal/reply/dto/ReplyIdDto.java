/*
 * Row of queryIdsByReplyIds, linking a reply to its config and label rows.
 */
package com.syrizo.wework.dal.reply.dto;

import lombok.Data;

/**
 * 回复及其关联行的 id
 */
@Data
public class ReplyIdDto {
    private Long replyId;

    private Long relationId;

    private Long configId;

    private Long labelId;
}
