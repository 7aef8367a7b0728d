package com.syrizo.wework.marketing.service;

import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.marketing.dto.CreateRoomContext;

import java.util.List;

/**
 * Contexts are read for one group by group ID or for many by plan type; lock and unlock both act
 * on a group ID.
 */
public interface LiveCodeContextService {

    /**
     * 锁群场景的群实例
     *
     * @param groupId
     */
    void lock(Long groupId);

    /**
     * 恢复群
     *
     * @param groupId
     */
    void unlock(Long groupId);

    /**
     * 列出群场景相关群价值
     *
     * @param planType
     * @return
     */
    List<CreateRoomContext> queryList(MarketingPlanType planType);

    /**
     * 拿群场景上下文
     *
     * @param groupId
     * @return
     */
    CreateRoomContext getByGroupId(Long groupId);
}
