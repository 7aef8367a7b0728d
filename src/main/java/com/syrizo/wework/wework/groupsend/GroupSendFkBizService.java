/*
 * Declares a query turning a MarketingCondition, fkId and bizId into the targets it currently
 * matches, each with candidate robots.
 */
package com.syrizo.wework.wework.groupsend;

import com.syrizo.wework.wework.dto.request.groupsend.MarketingCondition;
import com.syrizo.wework.wework.dto.response.groupsend.SendTargetDto;

import java.util.List;

public interface GroupSendFkBizService {


    /**
     * 返回实时的目标群
     */
    List<SendTargetDto> queryCurrentMatchedTargetByMarketCondition(MarketingCondition condition, Long fkId, Long bizId);

}
