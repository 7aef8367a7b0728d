/*
 * Lombok bean pairing a plan group's WeWork account with that account's personal QR code.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 计划组的成员及其个人二维码
 */
@Data
public class MarketPlanGroupWeworkDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String qrcode;
}
