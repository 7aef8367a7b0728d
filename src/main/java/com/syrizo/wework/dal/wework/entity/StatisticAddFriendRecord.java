/*
 * Maps one add-friend event between an account and another user to a table row. tk.mybatis reads
 * the @Table and @Id annotations, and IDENTITY leaves id generation to the database.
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
 * 加好友统计记录（statistic_add_friend_record 表，一条消息一行，requestId 为消息 uniqueId）
 */
@Data
@Table(name = "statistic_add_friend_record")
public class StatisticAddFriendRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Date addFriendTime;

    /** 企微号所属商户，找不到时为 -1 */
    private Long customerId;

    /** 企微号 */
    private String fromId;

    /** 好友 */
    private String toId;

    private String message;

    private String requestId;

    /** AddFriendType：1 主动, 2 被动 */
    private Integer type;

    private Date createTime;
}
