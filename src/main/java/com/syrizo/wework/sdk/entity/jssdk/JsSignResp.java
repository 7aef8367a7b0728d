/*
 * Signature result: nonceStr, timestamp and signature, all strings, named as in JsSignReq.
 */
package com.syrizo.wework.sdk.entity.jssdk;

import lombok.Data;

import java.io.Serializable;

@Data
public class JsSignResp implements Serializable {
    private static final long serialVersionUID = 1L;
    private String nonceStr;
    private String timestamp;
    private String signature;
}
