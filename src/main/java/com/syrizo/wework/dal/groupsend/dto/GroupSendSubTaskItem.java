/*
 * Plain holder pairing a subtask id with an integer type code.
 */
package com.syrizo.wework.dal.groupsend.dto;

import lombok.Data;

/**
 * 子任务及其任务的关联类型
 */
@Data
public class GroupSendSubTaskItem {
    private Long subTaskId;
    private Integer fkType;
}
