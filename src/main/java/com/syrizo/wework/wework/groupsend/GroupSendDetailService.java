/*
 * Declares how per-recipient detail rows of a group send are rebuilt from sender/target pairs,
 * either for a whole task or for one subtask.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.wework.dto.WeworkAndTargetIdDto;
import com.syrizo.wework.wework.dto.request.groupsend.AddOrModReq;

import java.util.List;
import java.util.Set;

public interface GroupSendDetailService {


    /**
     * The implementation reads subTaskIds index 0 for contact rows and index 1 for chat-room rows.
     */
    void deleteAndAddNewDetails(AddOrModReq groupSend, List<Long> subTaskIds, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatRoomSets, CurrentUserInfo currentUserInfo);

    void addNewDetails(Long subTaskId, Set<WeworkAndTargetIdDto> contactSets, Set<WeworkAndTargetIdDto> chatRoomSets);

}
