/*
 * Maps the current state of one chat room to a row: name, avatar, owner, member count and
 * bizId/corpId scope. wework_report_chat_room keeps one row per reporting account, while this
 * table keeps one per room and holds no QR code or notice.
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
 * 群的最新信息（wework_chat_room 表，一行一个群）
 */
@Data
@Table(name = "wework_chat_room")
public class WeworkChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String chatRoomId;

    /** 群名 */
    private String nickname;

    private String avatar;

    /** 群主企业微信号 */
    private String owner;

    private Integer memberCount;

    private Long bizId;

    private String corpId;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
