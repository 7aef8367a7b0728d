/*
 * Plain holder pairing a task id with a send time.
 */
package com.syrizo.wework.dal.groupsend.dto;

import java.util.Date;

import lombok.Data;

/**
 * 任务的最早发送时间
 */
@Data
public class TaskSendTimeDto {
    private Long taskId;
    private Date miniSendTime;
}
