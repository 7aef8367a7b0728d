/*
 * Declares replacing a task's subtasks from a request plus its contact and chat-room target sets,
 * returning the resulting subtask ids.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;

import java.util.List;
import java.util.Set;

public interface GroupSendSubTaskService {


    List<Long> deleteAndAdd(AddOrModReq groupSend, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatRoomSets, CurrentUserInfo currentUserInfo);
}
