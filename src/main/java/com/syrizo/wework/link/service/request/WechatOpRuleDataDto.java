/*
 * Lombok @Data supplies the accessors; the int fields default to 0, and lastOpDate stays null
 * until it is set.
 */
package com.syrizo.wework.link.service.request;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 微信号的操作规则详情
 */
@Data
public class WechatOpRuleDataDto implements Serializable {
    private static final long serialVersionUID = 595974964141251114L;
    int leftCount;
    int total;
    Date lastOpDate;
}
