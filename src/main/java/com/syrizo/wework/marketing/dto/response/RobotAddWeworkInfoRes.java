/*
 * Response entry for an account that can accept friend requests; the shared fill in RobotInfoRes
 * sets the account, online and quota fields, and this subclass only turns the resulting code into
 * text.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dto.common.enums.RobotAddWeworkStatus;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 可用来通过好友的企微号（RobotAddWeworkStatus）
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RobotAddWeworkInfoRes extends RobotInfoRes {
    private static final long serialVersionUID = 1L;

    public static RobotAddWeworkInfoRes buildDto(WeworkAccount account, WeworkStatusInfo statusInfo, WeworkOpRuleDataDto ruleData) {
        RobotAddWeworkInfoRes res = new RobotAddWeworkInfoRes();
        // fill returns 2 when offline, 1 when the quota is used up and 0 otherwise;
        // RobotAddWeworkStatus.getType maps that code to a status whose description is stored.
        res.setStatusDesc(RobotAddWeworkStatus.getType(res.fill(account, statusInfo, ruleData)).getDesc());
        return res;
    }
}
