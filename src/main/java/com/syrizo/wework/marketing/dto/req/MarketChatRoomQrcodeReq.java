/*
 * The room QR code request keeps id and chatRoomId as Strings, because they arrive encoded rather
 * than as raw numbers.
 */
package com.syrizo.wework.marketing.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 活码页取群二维码的请求：编码的分组id、编码的群id（可空）、一次性 token
 */
@Data
public class MarketChatRoomQrcodeReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;

    private String chatRoomId;

    private String token;
}
