/*
 * Reports one friendship result along with its merchant.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 好友关系查询结果；friendStatus: 1 好友, 2 已删除, 3 僵尸粉（同 FriendshipEnum）
 */
@Data
public class WeworkFriendResp implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robotWechatId;

    private String contactWechatId;

    private Long bizId;

    /**
     * This is a primitive int, so an unset status reads 0, which is none of 1, 2 or 3.
     */
    private int friendStatus;
}
