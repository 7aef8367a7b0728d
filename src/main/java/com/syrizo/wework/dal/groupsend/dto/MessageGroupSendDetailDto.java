/*
 * Adds no fields of its own, so equals, hashCode and toString come down to the inherited detail
 * fields.
 */
package com.syrizo.wework.dal.groupsend.dto;

import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 任务的接收对象列表的一行（明细）
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MessageGroupSendDetailDto extends MessageGroupSendDetail {
    private static final long serialVersionUID = 1L;
}
