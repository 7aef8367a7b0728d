/*
 * Serializable response that pairs a chat room ID with its group QR code string; Lombok generates
 * the accessors and both constructors.
 */
package com.syrizo.wework.marketing.dto.resp;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 获群二维码
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MarketChatRoomQrcodeResp implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 群ID
     */
    private String chatRoomId;

    /**
     * 群二维码
     */
    private String qrCode;
}
