/*
 * Links one join-group reply to one group and the wework account holding that group, per merchant
 * and corp. The reply mapper reaches a reply's groups through these rows.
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
 * 入群欢迎语与群的关系（群所在的企微号）（logic_reply_chat_room_id 表）
 */
@Data
@Table(name = "logic_reply_chat_room_id")
public class LogicReplyChatRoomId implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Refers to LogicAutoReply.id.
     */
    private Long replyId;

    private String weworkId;

    private String chatRoomId;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
