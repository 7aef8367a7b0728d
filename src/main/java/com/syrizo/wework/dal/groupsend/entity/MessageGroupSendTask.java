/*
 * Maps one row of message_group_send_task, the parent that subtask and detail rows point to
 * through taskId. Lombok @Data generates the accessors, and the id comes from database
 * auto-increment on insert.
 */
package com.syrizo.wework.dal.groupsend.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群发任务（message_group_send_task 表）
 */
@Data
@Table(name = "message_group_send_task")
public class MessageGroupSendTask implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until the row is inserted, because the IDENTITY strategy leaves key generation to
     * the database.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /** 任务编号 */
    private String code;

    private String name;

    /** 关联的营销计划id，自建群发为 0 */
    private Long fkTaskId;

    /** 0 自建群发，1 员工活码，2 群活码（MarketingPlanType） */
    private Integer fkType;

    /** 创建/修改时的请求（AddOrModReq 的 JSON） */
    private String paramsJson;

    /** SendStatus */
    private Integer sendStatus;

    /** TaskStatus */
    private Integer taskStatus;

    /** 0 即时发送，1 条件发送（SendType） */
    private Integer sendType;

    /** 预计耗时（秒） */
    private Integer duration;

    /**
     * Logical-delete flag; the task mapper's logicDeleteById sets it instead of removing the row.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
