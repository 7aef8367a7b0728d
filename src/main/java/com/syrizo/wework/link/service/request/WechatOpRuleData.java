/*
 * Serializable wrapper around a map keyed by WeChat ID; Lombok @Data generates its accessors,
 * equals, hashCode and toString.
 */
package com.syrizo.wework.link.service.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class WechatOpRuleData implements Serializable {
    private static final long serialVersionUID = -3072186857028538225L;
    /**
     * 微信号到操作规则详情的映射
     */
    Map<String, WechatOpRuleDataDto> wechatId2Dto;


}
