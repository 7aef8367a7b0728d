/*
 * Maps one account's report of one chat room: name, avatar, notice, owner, QR code with its update
 * time, join validation, member count and a deleted flag. The same room appears once per reporting
 * account, so counting rooms from this table needs grouping by chatRoomId. WeworkChatRoom keeps
 * the one-row-per-room view.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信号上报的群（wework_report_chat_room 表，一行一个 企微号 × 群）
 */
@Data
@Table(name = "wework_report_chat_room")
public class WeworkReportChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 上报的企业微信号 */
    private String weworkId;

    private String chatRoomId;

    /** 群名 */
    private String nickname;

    private String avatar;

    /** 群公告 */
    private String notice;

    /** 群主企业微信号 */
    private String owner;

    /** 群二维码及其更新时间 */
    private String qrcode;

    private Date qrcodeUpdateTime;

    /** 入群验证 */
    private Integer groupValidation;

    private Integer memberCount;

    /** 0 正常, 1 已删除（群已解散或企微号已不在群内） */
    private Integer isDeleted;
}
