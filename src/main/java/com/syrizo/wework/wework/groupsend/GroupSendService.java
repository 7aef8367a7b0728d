/*
 * Declares the group-send task operations. These are create-or-modify, delete, status change, task
 * listing, per-detail status listing, reading a task's request back, account details by wework
 * ids, sending to given targets with chat-room pair sets, and choosing a sender per chat room for
 * a bizId.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;
import com.syrizo.wework.wework.dto.request.groupsend.EditTaskStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendDetailStatusReq;
import com.syrizo.wework.wework.dto.request.groupsend.GroupSendTaskListReq;
import com.syrizo.wework.wework.dto.request.groupsend.IdReq;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendDetailStatusRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.GroupSendTaskListRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.SendTargetDto;
import com.syrizo.wework.wework.dto.response.groupsend.WeworkAccountDetailDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface GroupSendService {


    void addOrModGroupSend(AddOrModReq groupSend);

    void deleteTask(IdReq groupSendId);

    void editTaskStatus(EditTaskStatusReq editTaskStatusReqDto);

    /**
     * 列表
     */
    List<GroupSendTaskListRespDto> taskList(GroupSendTaskListReq groupSendReq);

    /**
     * 状态列表
     */
    List<GroupSendDetailStatusRespDto> taskStatus(GroupSendDetailStatusReq groupSendReq);

    /**
     * Returns an AddOrModReq, the same type addOrModGroupSend accepts, so a stored task comes back
     * in the shape used to save it.
     */
    AddOrModReq taskParamDetail(IdReq groupSendIdReq);

    List<WeworkAccountDetailDto> queryWeworkAccountDetailDto(Collection<String> weworkIds);

    void simpleSender(Long fkId, List<SendTargetDto> sendTargets, List<Set<WeworkAndTargetIdDto>> chatRoomIds);

    /**
     * Keys the result by String over the given chat-room ids, scoped to one bizId.
     */
    Map<String, String> findSuitableChatRoomRobotSender(Collection<String> chatRoomIds, Long bizId);
}
