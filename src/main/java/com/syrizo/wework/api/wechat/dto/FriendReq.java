/*
 * Serializable request naming a robot account and a contact account; Lombok generates its
 * accessors.
 */
package com.syrizo.wework.api.wechat.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class FriendReq implements Serializable {

    private static final long serialVersionUID = 8133539979495790899L;
    private String robotWechatId;
    private String contactWechatId;

}
