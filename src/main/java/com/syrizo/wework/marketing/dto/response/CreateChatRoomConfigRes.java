/*
 * Serializable response for chat room creation settings: card option, member limits, name prefix,
 * start number and suffix, and owner details.
 */
package com.syrizo.wework.marketing.dto.response;

import lombok.Data;

import java.io.Serializable;

@Data
public class CreateChatRoomConfigRes implements Serializable {
	private static final long serialVersionUID = 2214767244796618446L;
	
	private Boolean isConfigChatRoomCard;
	private Integer groupNumberLimit;
	private Integer groupNumberPercent;
	
	private String prefix;
	private Integer startNum;
	private String suffix;
	
	private String ownerId;
	private String ownerName;
	private String ownerAvatar;
}
