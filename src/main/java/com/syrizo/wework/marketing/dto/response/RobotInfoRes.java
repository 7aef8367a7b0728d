package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.link.service.request.WeworkOpRuleDataDto;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号、在线状态、当日某种操作的额度，以及能否操作（0 可以, 1 额度用尽, 2 离线）
 */
@Data
public class RobotInfoRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String nickname;

    private String avatar;

    private Boolean online;

    /** 当日剩余、总的额度 */
    private Integer leftCount;

    private Integer total;

    private Integer status;

    private String statusDesc;

    /**
     * Fills the account, online state and quota and returns the status: offline (or unknown) comes
     * first, then a used-up quota; statusInfo and ruleData may be null.
     */
    protected int fill(WeworkAccount account, WeworkStatusInfo statusInfo, WeworkOpRuleDataDto ruleData) {
        weworkId = account.getWeworkId();
        nickname = account.getNickname();
        avatar = account.getAvatar();
        // A missing status counts as offline, so online is never null after fill.
        online = statusInfo != null && statusInfo.isOnline();
        if (ruleData != null) {
            leftCount = ruleData.getLeftCount();
            total = ruleData.getTotal();
        }
        // Offline wins over quota. For example, online with leftCount 0 gives 1, offline with
        // leftCount 5 gives 2, and online without rule data gives 0.
        status = !online ? 2 : ruleData != null && ruleData.getLeftCount() <= 0 ? 1 : 0;
        return status;
    }
}
