package com.syrizo.wework.marketing.dto.response;

import lombok.Data;

/**
 * Not Serializable, unlike the neighbouring response classes, so it cannot be written by Java
 * serialization on its own.
 */
@Data
public class MarketPlanGroupWeworkQrcodeRes {
    /**
     * 企微id
     */
    private String weworkId;

    /**
     * 二维码
     */
    private String qrCode;
}
