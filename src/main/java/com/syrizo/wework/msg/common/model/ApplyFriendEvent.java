/*
 * Payload for a WeWork account accepting a WeChat friend request, serialized into
 * WeworkCommonMsg.content; it describes the new contact, its company and how the request arrived.
 */
package com.syrizo.wework.msg.common.model;

import java.util.Date;

import lombok.Data;

/**
 * 企微号通过了微信好友申请的事件（WeworkCommonMsg 的 content）
 */
@Data
public class ApplyFriendEvent {

    /** 通过指令的请求id */
    private String requestId;

    private String weworkId;

    private String corpId;

    /** 新好友 */
    private String contactId;

    private String nickname;

    private String avatar;

    private Integer sex;

    private String unionId;

    private String corpName;

    /** 申请内容、添加方式与来源 */
    private String applyContent;

    private Integer addType;

    private String addSource;

    private Date applyUpdateTime;
}
