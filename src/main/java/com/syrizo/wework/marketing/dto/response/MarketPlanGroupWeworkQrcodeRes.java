package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * Serializable: it is cached in Redis with Java serialization (MarketPlanRedisUtil).
 */
@Data
public class MarketPlanGroupWeworkQrcodeRes implements Serializable {
    /**
     * 企微id
     */
    private String weworkId;

    /**
     * 二维码
     */
    private String qrCode;
}
