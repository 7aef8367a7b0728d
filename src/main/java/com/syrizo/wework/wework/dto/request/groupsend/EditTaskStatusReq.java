/*
 * Carries a request to change a task's status. validate() requires taskId and a status code that
 * TaskStatus.getType recognizes, and it leaves fkType and fkTaskId unchecked.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

import com.google.common.base.Preconditions;
import com.syrizo.wework.wework.enums.TaskStatus;
import lombok.Data;

@Data
public class EditTaskStatusReq {
    private Long taskId;
    /**
     * 任务状态，取值见TaskStatus
     */
    private Integer taskStatus;

    private int fkType;

    private Long fkTaskId;

    public void validate() {
        Preconditions.checkArgument(taskId != null, "任务id为空");
        Preconditions.checkArgument(taskStatus != null, "修改任务状态为空");
        Preconditions.checkArgument(TaskStatus.getType(taskStatus) != null, "任务状态非法值");
    }
}
