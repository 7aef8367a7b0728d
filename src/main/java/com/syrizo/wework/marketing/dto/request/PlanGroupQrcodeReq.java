/*
 * The member QR code request keeps id and weworkId as Strings, because they arrive encoded.
 */
package com.syrizo.wework.marketing.dto.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码页取成员二维码的请求：编码的分组id、编码的企微号（可空）、一次性 token
 */
@Data
public class PlanGroupQrcodeReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String weworkId;

    private String token;
}
