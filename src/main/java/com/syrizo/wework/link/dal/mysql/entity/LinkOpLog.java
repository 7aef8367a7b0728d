package com.syrizo.wework.link.dal.mysql.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 终端操作日志（一条指令一行）
 * status: 0 待发送, 1 发送中, 2 已完成, 3 已取消；ackStatus: 0 未确认, 1 终端已ack, 2 done 后已发送 accept
 */
@Data
@Table(name = "link_op_log")
public class LinkOpLog implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 请求id，唯一 */
    private String requestId;

    /** 设备（企微号）id，mapper 参数名为 wid */
    private String weworkId;

    /** 指令 */
    private Integer cmd;

    /** 通道 */
    private Integer channel;

    /** LinkOpType: 0 默认, 1 批量群发, 2 批量修改群公告 */
    private Integer type;

    /** 外键id（任务id） */
    private Long fkId;

    /** 外键字符串 */
    private String fkStr;

    /** 请求体 JSON */
    private String requestBody;

    /** 结果 JSON */
    private String responseBody;

    private Integer status;

    /**
     * Separate from status; nothing in this class ties the two values together.
     */
    private Integer ackStatus;

    /** 预计执行时间（限频排期） */
    private Date estOpDate;

    private Long bizId;

    private String corpId;

    private Date createTime;

    private Date updateTime;
}
