/*
 * Stores one auto reply, of add-friend or join-group type, with its enabled flag, JSON message and
 * digest, optionally owned by a marketing plan. Config, label and target-link rows point back to
 * it through replyId.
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
 * 自动回复：加好友欢迎语或入群欢迎语，由 logic_reply_wework_id / logic_reply_chat_room_id 或营销计划关联（logic_auto_reply 表）
 */
@Data
@Table(name = "logic_auto_reply")
public class LogicAutoReply implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /** AutoReplyType：1 加好友, 2 入群 */
    private Integer replyType;

    /** 0 不启用, 1 启用 */
    private Integer isEnabled;

    /** 回复消息（AutoReplyMessageDto 数组的 JSON） */
    private String message;

    /** message 的 SHA1 */
    private String digest;

    /** 营销计划（由营销计划配置时） */
    private Integer planType;

    /**
     * deleteByPlan and openOrCloseReply act on all of a planId's replies at once.
     */
    private Long planId;

    private Long planGroupId;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
