/*
 * Links one add-friend reply to one wework account, per merchant and corp, soft-deleted through
 * isDeleted. The reply mapper reaches replies by account through these rows.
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
 * 加好友欢迎语与企微号的关系（logic_reply_wework_id 表）
 */
@Data
@Table(name = "logic_reply_wework_id")
public class LogicReplyWeworkId implements Serializable {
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

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
