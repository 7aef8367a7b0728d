/*
 * Response entry for an account that can create group chats automatically; the field filling is
 * shared with RobotInfoRes, and only the status enum used for the description differs.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dto.common.enums.RobotCreateChatRoomStatus;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 可用来自动建群的企微号（RobotCreateChatRoomStatus）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RobotCreateChatRoomInfoRes extends RobotInfoRes {
    private static final long serialVersionUID = 1L;

    public static RobotCreateChatRoomInfoRes buildDto(WeworkAccount account, WeworkStatusInfo statusInfo, WeworkOpRuleDataDto ruleData) {
        RobotCreateChatRoomInfoRes res = new RobotCreateChatRoomInfoRes();
        // The same 0/1/2 code from fill, where 2 means offline and 1 means quota used up, is here
        // looked up in RobotCreateChatRoomStatus instead of the friend-adding status.
        res.setStatusDesc(RobotCreateChatRoomStatus.getType(res.fill(account, statusInfo, ruleData)).getDesc());
        return res;
    }
}
