/*
 * Data access for group-send detail rows on top of the tk.mybatis generic Mapper, which supplies
 * single-row CRUD. MyBatis binds each abstract method to SQL through its @Param names. The default
 * methods run a list query and fold its rows into a HashMap keyed by task id, WeWork id or detail
 * id. queryNeedSendWeworkIds yields the accounts that queryWeworkNeedSendDetail takes as input,
 * and the status-count queries summarise detail states per subtask or per task.
 */
package com.syrizo.wework.dal.groupsend.mapper;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.groupsend.dto.DetailDto;
import com.syrizo.wework.dal.groupsend.dto.Id2StatusCount;
import com.syrizo.wework.dal.groupsend.dto.MessageGroupSendDetailDto;
import com.syrizo.wework.dal.groupsend.dto.MinMaxDateDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 群发明细 DAO；“到时”的明细：待发送、发送时间已到，其子任务与任务未删除、任务正常
 */
public interface MessageGroupSendDetailMapper extends Mapper<MessageGroupSendDetail> {

    /**
     * The whole list goes through one statement under the name "list".
     */
    int batchInsert(@Param("list") List<MessageGroupSendDetail> list);

    /** 任务下未发送成功的明细逻辑删除。 */
    int deleteNotSendSucessByTaskId(@Param("taskId") Long taskId);

    int logicDeleteBySubTaskId(@Param("subTaskIds") Collection<Long> subTaskIds, @Param("operatorId") Long operatorId);

    /** 有到时明细的企微号。 */
    List<String> queryNeedSendWeworkIds();

    /** 这些企微号的到时明细。 */
    List<DetailDto> queryWeworkNeedSendDetail(@Param("weworkIds") Collection<String> weworkIds);

    /** 改状态与备注；sendTime 不为空时同时改发送时间。 */
    int updateStatusByIds(@Param("ids") Collection<Long> ids, @Param("status") int status, @Param("sendTime") Date sendTime,
                          @Param("remark") String remark);

    /** 改状态与备注，发送时间为现在。 */
    int updateStatusAndSendTimeWhenFailByIds(@Param("ids") Collection<Long> ids, @Param("status") int status, @Param("remark") String remark);

    /** 重置为 status：清空 requestId 与完成时间，备注为 remark。 */
    int resetDetailStatus(@Param("ids") Collection<Long> ids, @Param("status") int status, @Param("remark") String remark);

    /** 每个子任务下（未删除）明细各状态的数量。 */
    List<Id2StatusCount> queryEveryStatusCountBySubTaskIds(@Param("ids") Collection<Long> subTaskIds);

    /** 每个任务下（未删除）明细各状态的数量。 */
    List<Id2StatusCount> queryEveryStatusCountByTaskIds(@Param("taskIds") Collection<Long> taskIds);

    /**
     * Returns a single object, so MyBatis fails with a TooManyResultsException if more than one
     * row matches, and returns null if none matches.
     */
    MessageGroupSendDetail queryByRequestId(@Param("requestId") String requestId);

    /** 子任务下发给这个接收方的明细。 */
    MessageGroupSendDetail queryDetail(@Param("subTaskId") Long subTaskId, @Param("receiveId") String receiveId);

    /** 子任务下的明细。 */
    List<MessageGroupSendDetail> queryDetailIds(@Param("subTaskId") Long subTaskId);

    /** 任务下已发送的明细。 */
    Set<MessageGroupSendDetail> queryHaveSend(@Param("taskId") Long taskId);

    List<MessageGroupSendDetail> queryListBySubTaskIds(@Param("subTaskIds") Collection<Long> subTaskIds);

    List<MessageGroupSendDetail> queryListBySubTaskIdsAndStatus(@Param("subTaskIds") Collection<Long> subTaskIds, @Param("status") int status);

    List<MessageGroupSendDetail> queryDetailListByTaskIdAndStatus(@Param("taskId") Long taskId, @Param("statuses") Collection<Integer> statuses);

    /** 任务的明细，可按接收方类型、状态过滤；paging 且 pageDto 不为空时分页。 */
    List<MessageGroupSendDetailDto> queryDetailListByTaskId(@Param("taskId") Long taskId, @Param("receiveType") Integer receiveType,
                                                            @Param("statuses") Collection<Integer> statuses, @Param("paging") boolean paging,
                                                            @Param("pageDto") PageDto pageDto);

    /**
     * Takes the same taskId, receiveType and statuses filters as queryDetailListByTaskId but has
     * no paging, so the two can supply a page and its total.
     */
    int queryCountByTaskId(@Param("taskId") Long taskId, @Param("receiveType") Integer receiveType,
                           @Param("statuses") Collection<Integer> statuses);

    /** 任务下发给这类接收方的明细（发送企微号与接收方）。 */
    List<MessageGroupSendDetail> querySendReceiveByTaskId(@Param("taskId") Long taskId, @Param("receiveType") Integer receiveType);

    /** 各任务的发送企微号（taskId、sendWeworkId）。 */
    List<DetailDto> querySendWeworkIdsByTaskId(@Param("taskIds") Collection<Long> taskIds);

    /** 任务下明细的最早、最晚创建时间。 */
    MinMaxDateDto queryMinMaxCreateTime(@Param("taskId") Long taskId);

    /** 任务id → 最后一条明细结束（发送成功或失败）的时间。 */
    default Map<Long, Date> queryTaskFinishedTime(Collection<Long> taskIds) {
        Map<Long, Date> result = new HashMap<>();
        // Uses plain put, so if two rows share a taskId the later one wins. For example, rows (7,
        // t1) and (7, t2) give {7: t2}. Tasks that are not returned have no key, and a null
        // completion time is kept as a null value.
        queryTaskFinishedTimes(taskIds).forEach(d -> result.put(d.getTaskId(), d.getSendCompleteTime()));
        return result;
    }

    List<DetailDto> queryTaskFinishedTimes(@Param("taskIds") Collection<Long> taskIds);

    /** 企微号 → 时间段内发给这类接收方（发送中或已发送）的明细数；可修改的 Map。 */
    default Map<String, Integer> querySendCountToday(int receiveType, Collection<String> weworkIds, Date start, Date end) {
        Map<String, Integer> result = new HashMap<>();
        // Casts k to String and v to Number, so a count returned as Long or BigDecimal both work.
        // For example, the row {k: "w1", v: 3} becomes w1 → 3. A row with a null v throws
        // NullPointerException. Accounts with no rows are absent, so get returns null rather than
        // 0.
        querySendCounts(receiveType, weworkIds, start, end).forEach(r -> result.put((String) r.get("k"), ((Number) r.get("v")).intValue()));
        return result;
    }

    /** 每个企微号一行：k 企微号，v 数量。 */
    List<Map<String, Object>> querySendCounts(@Param("receiveType") int receiveType, @Param("weworkIds") Collection<String> weworkIds,
                                                 @Param("start") Date start, @Param("end") Date end);

    /** 明细id → 任务id：发给这个群、等群满 num 人（人数条件不大于 num）的自建任务的待触发明细。 */
    default Map<Long, Long> queryNeedSendChatRoom(String chatRoomId, int num) {
        Map<Long, Long> result = new HashMap<>();
        // Detail ids are keys, so a repeated id keeps the last task id returned for it.
        queryNeedSendChatRoomDetails(chatRoomId, num).forEach(d -> result.put(d.getId(), d.getTaskId()));
        return result;
    }

    List<DetailDto> queryNeedSendChatRoomDetails(@Param("chatRoomId") String chatRoomId, @Param("num") int num);
}
