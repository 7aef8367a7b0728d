/*
 * Serializable record of one add-friend event taken from a WeWork account's add-friend message,
 * tagged with the owning customer and an AddFriendType value.
 */
package com.syrizo.wework.msg.common.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 一次加好友（由企微号的加好友消息得出）
 */
@Data
public class AddFriendRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private Date addFriendTime;

    /** 好友 */
    private String friendWechatId;

    /** 消息 uniqueId */
    private String requestId;

    private String message;

    /** 企微号所属商户 */
    private Long customerId;

    /** AddFriendType */
    private Integer addType;
}
