/*
 * Keys one friendship lookup by the account's bound WeChat id and the contact's WeChat id. Lombok
 * generates both constructors, so new WeworkFriendReq(robot, contact) works.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 好友关系查询条件：企微号绑定的个人微信号 × 联系人的个人微信号
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WeworkFriendReq implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robotWechatId;

    private String contactWechatId;
}
