/*
 * Serializable query holder with Lombok-generated accessors for a single group chat ID.
 */
package com.syrizo.wework.reply.dto.req;

import java.io.Serializable;

import lombok.Data;

@Data
public class JoinGroupReplyQueryDto implements Serializable {
    private static final long serialVersionUID = -3918792088987425624L;

    /**
     * 群聊ID
     */
    private String chatRoomId;


}
