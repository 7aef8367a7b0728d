/*
 * Manages a group-send task's lifecycle: disabling it, re-enabling it, estimating how long its
 * sends will take, and storing a duration. Disabling marks the task BANED, fails its pending
 * detail rows and refreshes their subtasks. It then writes the task's detail creation-time window
 * into a shared redis hash and asks the link service to cancel queued batch pushes. Enabling
 * deletes that hash entry and sets the task back to NORMAL. The estimate combines per-subtask
 * message counts, per-account detail counts and the configured send intervals.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.wework.dal.groupsend.dto.MinMaxDateDto;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendDetail;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendSubtask;
import com.syrizo.wework.dal.groupsend.entity.MessageGroupSendTask;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendDetailMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendSubtaskMapper;
import com.syrizo.wework.dal.groupsend.mapper.MessageGroupSendTaskMapper;
import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.msg.common.dto.UniformMsgDto;
import com.syrizo.wework.msg.common.utils.WeWorkStopWatch;
import com.syrizo.wework.system.service.SettingService;
import com.syrizo.wework.wework.enums.SendStatus;
import com.syrizo.wework.wework.enums.TaskStatus;
import com.syrizo.wework.wework.groupsend.GroupSendStatusService;
import com.syrizo.wework.wework.groupsend.GroupSendTaskService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class GroupSendTaskServiceImpl implements GroupSendTaskService {
    private static final Logger log = LoggerFactory.getLogger(GroupSendTaskServiceImpl.class);

    @Autowired
    MessageGroupSendTaskMapper groupSendTaskMapper;

    @Autowired
    MessageGroupSendSubtaskMapper messageGroupSendSubtaskMapper;

    @Autowired
    MessageGroupSendDetailMapper groupSendDetailMapper;


    /**
     * String-typed redis template; entries in the getGroupSendTaskKey hash use the task id as the
     * field and a "min:max" timestamp string as the value.
     */
    @Qualifier("stringRedisTemplate")
    @Autowired
    private RedisTemplate redisTemplate;

    @Autowired
    GroupSendStatusService groupSendStatusService;

    /**
     * Injected String bean used as the name of the redis hash that holds one entry per task being
     * cancelled.
     */
    @Autowired
    String getGroupSendTaskKey;

    @Autowired
    OperateService operateService;

    @Autowired
    SettingService settingService;

    /**
     * 禁用任务：更新任务状态，待拉取、待发送和发送中的明细改为失败，刷新子任务状态，并取消未拉取消息。
     * 取消失败时任务状态恢复为正常。
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void disableTask(Long taskId, Long operatorId) {
        log.info("disableTask with taskId={},operatorId={}", taskId, operatorId);
        // A null id returns before any update, so no status changes and no cancel is attempted.
        if (taskId == null) return;
        //更新任务
        groupSendTaskMapper.updateTaskStatus(taskId, TaskStatus.BANED.getValue(), operatorId);

        //更新待拉取、待发送和发送中的群发明细
        List<MessageGroupSendDetail> details = groupSendDetailMapper.queryDetailListByTaskIdAndStatus(taskId, Sets.newHashSet(SendStatus.TO_BE_QUERY.getValue(), SendStatus.TO_BE_SEND.getValue(), SendStatus.SENDING.getValue()));
        // Only rows waiting to be queried, waiting to be sent or still sending are failed. Rows in
        // any other status keep it, and their subtasks are not refreshed.
        if (CollectionUtils.isNotEmpty(details)){
            List<Long> detailIds = details.stream().map(a -> a.getId()).collect(Collectors.toList());
            groupSendDetailMapper.updateStatusAndSendTimeWhenFailByIds(detailIds, SendStatus.FAILED.getValue(), "禁用任务");
        }
        //涉及的子任务
        List<Long> subTaskIds = details.stream().map(a -> a.getSubtaskId()).distinct().collect(Collectors.toList());

        //刷新子任务状态
        groupSendStatusService.freshSubTaskStatus(subTaskIds, Lists.newArrayList(SendStatus.SENDING.getValue(),SendStatus.TO_BE_SEND.getValue()));

        //取消未拉取消息
        try {
            // Cancellation runs after all database updates, so an exception it throws rolls those
            // updates back under rollbackFor.
            cancelWaitingMessageSend(taskId);
        } catch (Exception e) {
            log.error("notice cancel waiting messageSend error, {}", e);
            // Cancellation failure puts the task back to NORMAL before rethrowing, so the task is
            // not left BANED. Detail rows marked FAILED and refreshed subtasks are rolled back with
            // the transaction, and the redis entry written for the cancel is removed.
            groupSendTaskMapper.updateTaskStatus(taskId,TaskStatus.NORMAL.getValue(),operatorId);
            redisTemplate.opsForHash().delete(getGroupSendTaskKey, String.valueOf(taskId));
            throw e;
        }
    }

    /**
     * 取消未拉取消息
     * 将任务明细的最小、最大创建时间写入redis，再通知link取消该任务的批量推送
     */
    public void cancelWaitingMessageSend(Long taskId) {
        if (taskId == null) {
            return;
        }
        WeWorkStopWatch timer = new WeWorkStopWatch("cancelWaitingMessageSend", true, log);
        timer.start("queryMinMaxCreateTime");
        // The earliest and latest creation times of the task's detail rows bound the messages the
        // cancel should cover.
        MinMaxDateDto minMaxDateDto = groupSendDetailMapper.queryMinMaxCreateTime(taskId);
        timer.stop();
        // No max time means the task has no detail rows, so nothing is queued and no redis entry
        // is written.
        if (minMaxDateDto == null || minMaxDateDto.getMax() == null) {
            log.info("queryMinMaxCreateTime with empty");
            timer.print();
            return;
        }

        //设置redis的键值
        timer.start("setRedisVariable");
        // Both times are epoch milliseconds joined by a colon; for example, min 1000 and max 5000
        // give "1000:5000".
        String value = minMaxDateDto.getMin().getTime() + ":" + minMaxDateDto.getMax().getTime();
        // The entry is written before link is called, so it already exists when the cancel is
        // processed. It is removed by enableTask or by the failure path in disableTask.
        redisTemplate.opsForHash().put(getGroupSendTaskKey, String.valueOf(taskId), value);
        log.info("up task and time in redis.taskId={},value={}", taskId, value);
        timer.stop();

        //调用命令
        try {
            timer.start("cancelOperation");
            BaseResponse baseResponse = operateService.cancelTask(taskId, LinkOpType.BATCHPUSH);
            log.info("cancelTask with taskId={},baseResponse={}", taskId, baseResponse);

            // Success and the invalid-parameter code both return normally, the latter read as link
            // not knowing the task. The concurrent-modify code and every other code throw
            // BusinessException, which makes disableTask restore the task.
            if (baseResponse.getCode() == ResponseCodeType.SUCCESS.getCode()) {
                log.info("success");
            } else if (baseResponse.getCode() == ResponseCodeType.BatchPushConcurrentModify.getCode()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "机器人业务正忙,请稍后再试");
            } else if (baseResponse.getCode() == ResponseCodeType.RequestParamNotInvalid.getCode()) {
                log.info("taskId 在link不存在,不用取消");
            } else {
                log.error("调用取消接口异常, 返回值为:{}", baseResponse);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "任务取消异常");
            }
        } catch (Exception e) {
            log.error("cancelTask with error", e);
            throw e;
        } finally {
            // Stopping in finally closes the cancelOperation phase even when an exception is
            // rethrown; timings are printed only on the normal and empty paths.
            timer.stop();
        }
        timer.print();
    }

    @Override
    public void enableTask(Long taskId, Long operatorId) {
        log.info("enableTask with taskId={},operatorId={}", taskId, operatorId);

        // The delete returns 1 if a cancel entry existed for this task and 0 otherwise; a second
        // enable finds nothing to remove.
        Long count = redisTemplate.opsForHash().delete(getGroupSendTaskKey, String.valueOf(taskId));
        log.info("remove groupSendTaskKey flag, count={}", count);

        //设置状态
        groupSendTaskMapper.updateTaskStatus(taskId, TaskStatus.NORMAL.getValue(), operatorId);

    }

    @Override
    public Integer estimateWasteTime(Long taskId) {

        log.info("estimateWasteTime with taskId={}", taskId);
        // Returns 0 for a missing id or task, and -1 for tasks the estimate does not cover, so
        // callers can tell "nothing to send" from "not estimated".
        if (taskId == null) {
            log.info("taskId不存在,id={}", taskId);
            return 0;
        }

        MessageGroupSendTask task = groupSendTaskMapper.selectByPrimaryKey(taskId);

        if(task == null) {
            log.info("task不存在,id={}", taskId);
            return 0;
        }
        // Any nonzero fkType counts as linked to an activity.
        if(task.getFkType() != 0) {
            // 关联活动的群发任务不做估计
            log.info("关联活动的群发任务不做发送时间估计");
            return -1;
        }
        // A single subtask without a send time makes the whole task return -1.
        List<MessageGroupSendSubtask> subTasks = messageGroupSendSubtaskMapper.queryByTaskId(taskId);
        // 任意子任务未设置发送时间则不做估计
        if(subTasks.stream().filter(a->a.getSendTime()==null).collect(Collectors.toList()).size()>0) {
            log.info("不选发送时间的群发任务不做发送时间估计");
            return -1;
        }

        //子任务群发消息数量
        List<MessageGroupSendSubtask> groupSendSubTasks = messageGroupSendSubtaskMapper.queryListByTaskId(taskId);
        // With no subtasks listed, there is no message content to count, so the estimate is 0.
        if(CollectionUtils.isEmpty(groupSendSubTasks)) return 0;
        Map<Long,Integer> subTaskId2Count = Maps.newHashMap();
        groupSendSubTasks.forEach(a->{
            if (StringUtils.isNotBlank(a.getContent())){
                // A subtask's message count is the length of the JSON array in its content, and
                // blank content counts as 0 messages.
                List<UniformMsgDto> groupMessageConentDtos = JSON.parseArray(a.getContent(), UniformMsgDto.class);
                subTaskId2Count.put(a.getId(),groupMessageConentDtos.size());
            }else{
                subTaskId2Count.put(a.getId(),0);
            }
        });
        // 查出子任务的群发明细，按发送账号和子任务统计明细数量
        List<MessageGroupSendDetail> groupSendDetails = groupSendDetailMapper.queryListBySubTaskIds(subTaskId2Count.keySet());
        // Details are fetched only for subtasks in the count map, so no details there means
        // nothing to send and 0.
        if(CollectionUtils.isEmpty(groupSendDetails)) return 0;
                                                // 发送账号id   子任务id   数量
        Map<String, Map<Long,Integer>> weworkId2SubTaskId2CountMap = Maps.newHashMap();
        // Builds account → subtask id → number of detail rows. An account's inner map is new on
        // first sight and is stored by the put that ends each step.
        groupSendDetails.forEach(a->{
            //  子任务id        数量
            Map<Long,Integer> logId2DetailCount = weworkId2SubTaskId2CountMap.getOrDefault(a.getSendWeworkId(), Maps.newHashMap());
            //得到他的发送数量
            int count = logId2DetailCount.getOrDefault(a.getSubtaskId(), 0);
            count++;
            logId2DetailCount.put(a.getSubtaskId(),count);
            weworkId2SubTaskId2CountMap.put(a.getSendWeworkId(),logId2DetailCount);
        });

        // 获取间隔时间
        int maxInterval = Integer.valueOf(settingService.queryByParamName(task.getBizId(), SystemParamName.maxGroupSendMessageInterval).getParamValue());
        int minInterval = Integer.valueOf(settingService.queryByParamName(task.getBizId(), SystemParamName.minGroupSendMessageInterval).getParamValue());
        // The sum is divided as integers before widening to double, so max 5 and min 2 give 3.0,
        // not 3.5.
        double avgInterval = (maxInterval + minInterval) / 2;

        Map<String,Integer> weworkId2AllCount = Maps.newHashMap();

        // weworkId2AllCount first accumulates an account's message total and then has it
        // overwritten with that account's time. Each account is visited once, so the two uses
        // never mix.
        weworkId2SubTaskId2CountMap.entrySet().forEach(entry->{
            String weworkId = entry.getKey();
            Map<Long,Integer> subTaskId2CountMap = entry.getValue();
            subTaskId2CountMap.entrySet().forEach(entry2 -> {
                Long subTaskId = entry2.getKey();
                Integer count = entry2.getValue();

                Integer msgCount = subTaskId2Count.getOrDefault(subTaskId,0);

                Integer allCount1 = weworkId2AllCount.getOrDefault(weworkId, 0);
                // Every detail row sends all messages of its subtask. For example, 10 rows of a
                // 3-message subtask plus 4 rows of a 2-message subtask give 38 messages, and times
                // 3.0 that is 114.
                allCount1 += count * msgCount;
                weworkId2AllCount.put(weworkId,allCount1);
            });
            Integer allCount = weworkId2AllCount.getOrDefault(weworkId, 0);
            int allWasteSec = (int)(allCount * avgInterval);
            weworkId2AllCount.put(weworkId,allWasteSec);
        });

        // 取耗时最长的发送账号
        Optional<Map.Entry<String, Integer>> maxOptional = weworkId2AllCount.entrySet().stream().max(Comparator.comparingInt(a->a.getValue()));
        // The result is the largest single account's total, not the sum across accounts.
        if(maxOptional.isPresent()) {
            Map.Entry<String, Integer> maxEntry = maxOptional.get();
            return maxEntry.getValue();
        }
        return 0;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateTaskDuration(Long taskId, Integer duration) {
        log.info("updateTaskDuration with taskId={},duration={}", taskId, duration);
        // Null or non-positive durations are ignored, leaving the stored duration unchanged.
        if (taskId == null || duration == null || duration <= 0) return;
        //更新任务
        groupSendTaskMapper.updateTaskDuration(taskId, duration);
        log.info("updateTaskDuration with taskId={},duration={} success", taskId, duration);
    }
}
