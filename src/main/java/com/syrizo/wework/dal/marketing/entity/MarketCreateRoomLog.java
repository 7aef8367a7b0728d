/*
 * Maps one row of market_create_room_log: a room-creation command sent for a plan group and what
 * came of it. The row records the request id, the resulting room, a status for each step, and the
 * account's daily quota figures at the time the command was sent.
 */
package com.syrizo.wework.dal.marketing.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 活码自动建群的记录（market_create_room_log 表）：一次建群指令及其结果
 */
@Data
@Table(name = "market_create_room_log")
public class MarketCreateRoomLog implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Integer planType;

    private Long planGroupId;

    /** 建群（群主）的企微号 */
    private String weworkId;

    /** 要起的群名 */
    private String nickname;

    /** 建群指令的请求id */
    private String requestId;

    /** 建好的群 */
    private String chatRoomId;

    /** MarketCreateRoomStatus */
    private Integer status;

    /**
     * Filled together with errorMsg when the creation reports a failure code.
     */
    private Integer errorCode;

    private String errorMsg;

    /** 改名结果（MarketCreateRoomStatus） */
    private Integer nicknameStatus;

    /** 取群二维码结果（MarketCreateRoomStatus） */
    private Integer qrcodeStatus;

    /** 发指令时当日剩余建群额度 */
    private Integer ruleLeftCount;

    /** 发指令时当日已建群数 */
    private Integer todayCreateCount;

    /**
     * Set when the row is written, alongside the quota snapshot fields.
     */
    private Date createTime;

    private Date updateTime;
}
