/*
 * Holds the timing and first-message options for one add-friend reply, linked through replyId to
 * LogicAutoReply.id, per merchant and corp, with a soft-delete flag. Its labels live in
 * LogicAddFriendReplyLabel under the same replyId, with this row's id as configId.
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
 * 加好友欢迎语的配置（logic_add_friend_reply_config 表）
 */
@Data
@Table(name = "logic_add_friend_reply_config")
public class LogicAddFriendReplyConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * LogicAddFriendReplyConfigMapper.selectById takes a reply id, so lookups go through this
     * column rather than through id.
     */
    private Long replyId;

    /** 通过验证后等待多少秒发送欢迎语 */
    private Integer delayOnAcceptFriend;

    /** 客户提前发消息，是否发送欢迎语 */
    private Integer isEnableFirstMsgReply;

    private Integer delayOnFirstMsg;

    /** 客户提前发消息，是否给客户打标签 */
    private Integer isEnableFirstMsgLabel;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
