/*
 * Serializable response for replies after joining a chat room: interval bounds, member interval,
 * mention option and messages, with Lombok-generated accessors and equality.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class JoinChatRoomReplyRes implements Serializable {
	private static final long serialVersionUID = 2214767244796618446L;
	private Long id;
	private Integer isDeleted;
	private Integer timeIntervalMin;
	private Integer timeIntervalMax;
	private Integer memberInterval;
	private Integer isAtMember;
	private List<AutoReplyMessageDto> messageList;
}
