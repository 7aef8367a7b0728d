/*
 * Data access for group-send tasks on top of the tk.mybatis generic Mapper, with MyBatis SQL bound
 * by @Param names. Writes cover editing, logical delete, task status, duration and send status,
 * both per row and in bulk. Reads fetch tasks by id or through a MsgGroupSendTaskQueryDto, and
 * queryParamStrByTaskIds folds queryByIds into a map.
 */
package com.syrizo.wework.dal.groupsend.mapper;

import com.syrizo.wework.dal.groupsend.dto.MsgGroupSendTaskQueryDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群发任务 DAO
 */
public interface MessageGroupSendTaskMapper extends Mapper<MessageGroupSendTask> {

    /** 修改任务的名称、发送方式、关联计划与请求 JSON。 */
    int update(@Param("id") Long id, @Param("name") String name, @Param("sendType") Integer sendType, @Param("fkTaskId") Long fkTaskId,
               @Param("fkType") Integer fkType, @Param("paramsJson") String paramsJson, @Param("operatorId") Long operatorId);

    /**
     * operatorId is passed with the delete so the SQL can record who made the change.
     */
    int logicDeleteById(@Param("id") Long id, @Param("operatorId") Long operatorId);

    int updateTaskStatus(@Param("id") Long id, @Param("taskStatus") Integer taskStatus, @Param("operatorId") Long operatorId);

    int updateTaskDuration(@Param("id") Long id, @Param("duration") Integer duration);

    /** 各任务的发送状态改为其 sendStatus。 */
    int batchUpdate(@Param("list") List<MessageGroupSendTask> list);

    /**
     * Sets the same sendStatus on every id, unlike batchUpdate, which takes the status from each
     * task.
     */
    int batchUpdateStatus(@Param("ids") Collection<Long> ids, @Param("sendStatus") int sendStatus);

    /** 这些任务的发送状态改为 sendStatus；notDeleted 时只改未删除的。 */
    int refreshTaskSendStatusBySendStatus(@Param("ids") Collection<Long> ids, @Param("sendStatus") int sendStatus,
                                          @Param("notDeleted") boolean notDeleted);

    /** 送达数清零。 */
    int reSetArriveNum(@Param("ids") Collection<Long> ids);

    List<MessageGroupSendTask> queryByIds(@Param("ids") Collection<Long> ids);

    /** 任务列表（pageDto 不为空时分页），条件见 MsgGroupSendTaskQueryDto。 */
    List<MessageGroupSendTask> queryTaskList(MsgGroupSendTaskQueryDto queryDto);

    /**
     * Takes the same query dto as queryTaskList, so it can give the total for a paged list.
     */
    int queryTaskListCount(MsgGroupSendTaskQueryDto queryDto);

    /** 任务id → 请求 JSON。 */
    default Map<Long, String> queryParamStrByTaskIds(Collection<Long> ids) {
        Map<Long, String> result = new HashMap<>();
        // One entry per task id found. Ids with no row are absent, and a null paramsJson is stored
        // as a null value.
        queryByIds(ids).forEach(t -> result.put(t.getId(), t.getParamsJson()));
        return result;
    }
}
