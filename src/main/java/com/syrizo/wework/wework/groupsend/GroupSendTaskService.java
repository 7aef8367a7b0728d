/*
 * Declares enabling and disabling subtasks per user, time estimates per bizId, and duration
 * recording.
 */
package com.syrizo.wework.wework.groupsend;

public interface GroupSendTaskService {


    void disableTask(Long subTaskId, Long userId);

    void enableTask(Long subTaskId, Long userId);

    Integer estimateWasteTime(Long bizId);

    void updateTaskDuration(Long subTaskId, Integer timesCost);


}
