/*
 * Plain holder; taskStatus is a nullable Integer, so an absent value reads as null.
 */
package com.syrizo.wework.dal.groupsend.dto;

import lombok.Data;

/**
 * 子任务及其任务的状态（TaskStatus）
 */
@Data
public class GroupSendTaskStatus {
    private Long subTaskId;
    private Integer taskStatus;
}
