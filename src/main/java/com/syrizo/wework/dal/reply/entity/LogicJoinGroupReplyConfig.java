/*
 * Stores the pacing of one join-group reply: a min–max time interval, how many members trigger a
 * reply and an isAtMember flag. It is kept per merchant and corp and soft-deleted through
 * isDeleted.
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
 * 入群欢迎语的配置（logic_join_group_reply_config 表）
 */
@Data
@Table(name = "logic_join_group_reply_config")
public class LogicJoinGroupReplyConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long replyId;

    /** 回复时间间隔（秒） */
    private Integer timeIntervalMin;

    /**
     * The other end of the range that starts at timeIntervalMin.
     */
    private Integer timeIntervalMax;

    /** 几人一回复 */
    private Integer memberInterval;

    private Integer isAtMember;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
