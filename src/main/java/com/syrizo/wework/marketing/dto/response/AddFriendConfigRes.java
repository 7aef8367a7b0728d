/*
 * Serializable response for friend-acceptance settings: a delay, first-message reply and label
 * switches, the labels, and the reply messages.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.marketing.dto.LabelRes;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AddFriendConfigRes implements Serializable {
	/**
	 * The UID matches the other response classes; serialization checks it per class, so no clash.
	 */
	private static final long serialVersionUID = 2214767244796618446L;
	private Long id;
	private Integer isDeleted;
	private Integer delayOnAcceptFriend;
	private Integer isEnableFirstMsgReply;
	private Integer delayOnFirstMsg;
	private Integer isEnableFirstMsgLabel;
	private List<LabelRes> labels;
	private List<AutoReplyMessageDto> messageList;
}
