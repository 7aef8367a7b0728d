/*
 * Stores one label to put on customers for an add-friend reply, keyed by replyId and configId, per
 * merchant and corp. Rows are soft-deleted through isDeleted.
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
 * 加好友欢迎语给客户打的标签（logic_add_friend_reply_label 表）
 */
@Data
@Table(name = "logic_add_friend_reply_label")
public class LogicAddFriendReplyLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long replyId;

    /**
     * Refers to LogicAddFriendReplyConfig.id; selectByReplyIdAndConfigId filters on both keys.
     */
    private Long configId;

    /**
     * Held as a String, while the row's own keys are Long.
     */
    private String labelId;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
