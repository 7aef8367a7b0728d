/*
 * Records one friend request handled by auto-accept: who applied to which wework account, and when
 * the request was received and acceptance sent, each with its request id. It also records whether
 * the two became friends, along with any error and retry data.
 */
package com.syrizo.wework.dal.reply.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 自动通过好友记录（logic_auto_accept_friend_log 表，一行一个 企微号 × 申请人）
 */
@Data
@Table(name = "logic_auto_accept_friend_log")
public class LogicAutoAcceptFriendLog implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * selectByWeworkIdAndContactId filters by bizId and corpId as well as the account and
     * applicant.
     */
    private Long bizId;

    private String corpId;

    /** 通过申请的企业微信号 */
    private String weworkId;

    /** 申请人的企业微信号 */
    private String contactId;

    private String nickname;

    private String avatar;

    /** 申请人所在企业 */
    private String contactCorpId;

    private String contactCorpName;

    /** 申请内容 */
    private String content;

    private Integer addType;

    private String addSource;

    /** 收到申请的时间与请求id */
    private Date receiveTime;

    /**
     * queryFriendLogByApplyRequestId looks rows up by this id and returns errorMsg, nickname and
     * avatar.
     */
    private String receiveRequestId;

    /** 发出通过指令的时间与请求id */
    private Date acceptTime;

    private String acceptRequestId;

    /** 0 未通过, 1 已是好友 */
    private Integer isFriend;

    private Date successTime;

    private Integer errorCode;

    private String errorMsg;

    private Integer retryCount;

    private Long retryUserId;

    private Date createTime;

    private Date updateTime;
}
