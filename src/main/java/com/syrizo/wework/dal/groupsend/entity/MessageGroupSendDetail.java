/*
 * Maps the detail table through tk.mybatis. DetailDto and MessageGroupSendDetailDto extend this
 * class, so a field added here also appears in both and in their equals, hashCode and toString.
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
 * 群发明细（message_group_send_detail 表）：子任务里一个企微号发给一个接收方
 */
@Data
@Table(name = "message_group_send_detail")
public class MessageGroupSendDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns id on insert and it is written back into this object.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long subtaskId;

    private String sendWeworkId;

    /** 联系人id或群id */
    private String receiveId;

    /** GroupSendContentType */
    private Integer receiveType;

    private Date sendTime;

    /** SendStatus */
    private Integer status;

    private String remark;

    /** 链接服务应答的 requestId，结果回调按它找到明细 */
    private String requestId;

    private Date sendCompleteTime;

    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
