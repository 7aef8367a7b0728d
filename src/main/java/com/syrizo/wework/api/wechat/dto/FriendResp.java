/*
 * Serializable result pairing a robot and contact account with a bizId and a friend status; Lombok
 * generates accessors and both constructors.
 */
package com.syrizo.wework.api.wechat.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class FriendResp implements Serializable {

    private static final long serialVersionUID = -6125429663873092253L;
    private String robotWechatId;
    private String contactWechatId;
    private Long bizId;
    /**
     * Primitive int, so an unset status reads 0.
     */
    private int friendStatus;
}
