/*
 * Holds a chat room QR code as reported by one account, together with the time the code was last
 * updated.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 企微号上报的群二维码
 */
@Data
public class QrCodeResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String qrcode;

    private Date qrcodeUpdateTime;
}
