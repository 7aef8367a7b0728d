/*
 * Declares status maintenance for group-send subtasks and tasks: refreshing by task ids within
 * allowed source statuses, updating from detail rows, handling an OpBaseResponse callback, and
 * refreshing by subtask ids.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.dal.groupsend.dto.DetailDto;
import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;

import java.util.Collection;
import java.util.List;

public interface GroupSendStatusService {

    /**
     * 系统刷新
     *
     * @param srcStatus    允许状态的范围
     */
    void freshSubTaskStatus(Collection<Long> groupSendIds, Collection<Integer> srcStatus);

    /**
     * 更新子任务状态+任务状态
     */
    void updateSubTaskAndTaskStatus(List<DetailDto> details);

    /**
     * 处理回调
     */
    void handleWeworkOpResponse(OpBaseResponse opBaseResponse);

    /**
     * 刷新状态
     */
    void refreshStatus(Collection<Long> subTaskIds);
}
