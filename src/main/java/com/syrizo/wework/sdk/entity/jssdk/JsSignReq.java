/*
 * Input to a JS-SDK signature: the page url, nonceStr and timestamp, all kept as strings.
 */
package com.syrizo.wework.sdk.entity.jssdk;

import lombok.Data;

import java.io.Serializable;

/**
 * 待签名的页面 url (不含 # 及其后部分), 随机串和时间戳(秒)
 */
@Data
public class JsSignReq implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private String nonceStr;
    private String timestamp;
}
