/*
 * Lombok-generated accessors carry shared request fields: ids, group id, enabled and confirm
 * flags.
 */
package com.syrizo.wework.marketing.dto.request;

import lombok.Data;

@Data
public class BaseRequestDto {
	private Long id;
	private String idStr;
	
	private String groupIdStr;
	
	private Integer isEnabled;
	private Boolean isConfirm;
}
