/*
 * Maps one row of the message_group_send_subtask table as a Lombok data bean, so accessors, equals
 * and hashCode come from the fields below. The id is assigned by the database's auto-increment on
 * insert, and taskId ties the row to its parent MessageGroupSendTask.
 */
package com.syrizo.wework.dal.groupsend.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群发子任务（message_group_send_subtask 表）：一个任务发给客户的一个，发给群的一个
 */
@Data
@Table(name = "message_group_send_subtask")
public class MessageGroupSendSubtask implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long taskId;

    /** 群发内容（UniformMsgDto 列表的 JSON） */
    private String content;

    /** 接收方类型（GroupSendContentType） */
    private Integer contentType;

    private String corpId;

    /** 活码条件（MarketingCondition 的 JSON）；condition 是 SQL 保留字 */
    @Column(name = "`condition`")
    private String condition;

    /** 群满多少人时发送，-1 或空为不限 */
    private Integer peopleCountTrigger;

    /** 接收对象数，-1 为待查询 */
    private Integer receiveCount;

    /**
     * Position of the subtask within its task; the subtask mapper's queryMaxSubTaskOrder reads the
     * largest value, counting deleted subtasks too.
     */
    private Integer subtaskOrder;

    private Date sendTime;

    /** SendStatus */
    private Integer sendStatus;

    /** 截止发送时间 */
    private Date deadline;

    /** 0 或 FinalTrigger */
    private Integer finalTrigger;

    /**
     * Logical-delete flag; the mapper methods described as covering undeleted subtasks rely on it
     * instead of removing rows.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
