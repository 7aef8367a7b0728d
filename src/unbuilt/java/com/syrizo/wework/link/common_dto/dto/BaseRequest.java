/*
 * A serializable base for link requests that carries the platform, business id, corp id, wework
 * id, a control flag and a channel id. Lombok @Data generates the accessors, and validate checks
 * the required fields.
 */
package com.syrizo.wework.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class BaseRequest implements Serializable{
	private static final long serialVersionUID = -1137754932812674646L;
	/**                需要填写 统一字段                            操作平台：manager主控台服务，logic服务，web端*/
	Integer opPlatform;
	/**               核心id的统一字段*/
	Long bizId;
	/**               企业微信指令需要的字段*/
	String corpId;
	boolean control;
	String weworkId;
	/**               通道id*/
	int channelId;
	
	/**
	 * This returns false at the first missing field and checks four fields. An empty string counts
	 * as missing, while control and channelId are not checked.
	 */
	public boolean validate(){
		if(opPlatform == null){
			return false;
		}
		if(StringUtils.isEmpty(weworkId)){
			return false;
		}
		if(StringUtils.isEmpty(corpId)){
			return false;
		}
		if(bizId == null){
			return false;
		}
		return true;
	}
}
