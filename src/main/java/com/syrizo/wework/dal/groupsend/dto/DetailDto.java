/*
 * Adds fields from the detail's task and subtask to a detail row. With callSuper true, equals,
 * hashCode and toString also cover the inherited detail fields, so two objects with equal extras
 * but different detail ids are not equal.
 */
package com.syrizo.wework.dal.groupsend.dto;

import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 明细及其任务的商户、企业、创建人和子任务的截止时间
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class DetailDto extends MessageGroupSendDetail {
    private static final long serialVersionUID = 1L;

    private Long taskId;

    private Long bizId;

    private String corpId;

    private Date deadline;

    /** 任务的创建人（系统生成的明细 create_by 为 -1） */
    private Long taskCreateBy;
}
