/*
 * Declares two parameterless send runs and one retry that takes a SendRetryReqDto.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.wework.dto.response.groupsend.SendRetryReqDto;

public interface GroupSendExecuteService {


    void executeSendTaskWithTime();

    void executeSendTaskWithChatRoomCondition();

    void sendRetryMessage(SendRetryReqDto groupSendDetail);


}
