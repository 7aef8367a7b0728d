/*
 * Data access for the chat rooms attached to marketing plans. MyBatis binds each abstract method
 * to SQL by its name, and tk.mybatis Mapper adds generic single-row CRUD. The default methods add
 * no SQL of their own. They either fold raw query rows into a map, or loop single-row CRUD calls,
 * so they run one statement per element instead of one batch statement.
 */
package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMarketDto;
import com.syrizo.wework.dal.marketing.dto.PlanChatRoomInfoDto;
import com.syrizo.wework.dal.marketing.dto.PlanGroupChatRoomDto;
import com.syrizo.wework.dal.marketing.dto.QueryPlanChatRoomParams;
import com.syrizo.wework.dal.marketing.dto.SelectChatRoomInfoDto;
import com.syrizo.wework.dal.marketing.dto.TriggerDto;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划的群（market_chat_room 表）DAO
 */
public interface MarketChatRoomMapper extends Mapper<MarketChatRoom> {

    /** 这些群所在的营销计划及计划组。 */
    List<ChatRoomMarketDto> queryMarketInfoByChatRoomIds(@Param("chatRoomIds") Set<String> chatRoomIds);

    /** 群所在（未移出的）群活码计划的未删除群发任务。 */
    List<TriggerDto> queryCandidateSendTask(@Param("chatRoomId") String chatRoomId);

    /** 计划在时间段内（端点为空时不限）建的群（未移出）；groupIds 不为空时只取这些计划组的。 */
    List<MarketChatRoom> queryCreateByTime(@Param("planId") Long planId, @Param("startTime") Date startTime,
                                           @Param("endTime") Date endTime, @Param("groupIds") List<Long> groupIds);

    /** 计划组手动选择的群（未删除）及其企微号。 */
    List<SelectChatRoomInfoDto> querySelectChatRoomInfo(@Param("planId") Long planId, @Param("groupId") Long groupId);

    /** 逻辑删除计划（groupId 不为空时只删这个组）的群。 */
    int deleteGroupChatRoom(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("userId") Long userId);

    /** 计划的各组（未删除）及其排队、使用中的群数。 */
    List<PlanGroupChatRoomDto> countGroupEnableChatRoom(@Param("planId") Long planId);

    /** 计划（groupId 不为空时只取这个组）手动选择的群（未删除）。 */
    List<MarketChatRoom> queryChatRoomListPlanSelect(@Param("planId") Long planId, @Param("groupId") Long groupId);

    /** 这些群被商户其他启用中的计划使用的次数：群id → 次数（未被使用的不在其中）。 */
    default Map<String, Integer> countChatRoomUseByPlan(List<String> chatRoomIds, Long planId, Long bizId) {
        // The map starts empty, and a chat room with no usage rows stays absent. Callers must
        // treat a missing key as a count of zero.
        Map<String, Integer> result = new HashMap<>();
        // Each row must carry the aliases chatRoomId and num. num is read through Number, so any
        // numeric type the driver returns for a count works, and it is then narrowed to int. For
        // example, rows {chatRoomId=r1,num=2} and {chatRoomId=r2,num=1} give {r1=2, r2=1}. A
        // repeated chatRoomId keeps the count from its last row.
        countChatRoomUse(chatRoomIds, planId, bizId).forEach(r -> result.put((String) r.get("chatRoomId"), ((Number) r.get("num")).intValue()));
        return result;
    }

    /**
     * Raw rows behind countChatRoomUseByPlan, one map per chat room keyed by chatRoomId and num.
     */
    List<Map<String, Object>> countChatRoomUse(@Param("chatRoomIds") List<String> chatRoomIds, @Param("planId") Long planId,
                                               @Param("bizId") Long bizId);

    /** 使用这个群的商户其他启用中的计划的名称（任取一个）。 */
    String queryPlanNameUseBy(@Param("chatRoomId") String chatRoomId, @Param("planId") Long planId, @Param("bizId") Long bizId);

    /** 把这些群移出计划（逻辑删除）。 */
    int disableChatRoomOfPlan(@Param("planId") Long planId, @Param("chatRoomIds") List<String> chatRoomIds, @Param("userId") Long userId);

    /** 计划的群（未删除、未废弃）及入群、退群人数，新的在前。 */
    List<PlanChatRoomInfoDto> selectPlanChatRoomInfo(QueryPlanChatRoomParams params);

    /** 改状态；reason 为空时不改原因。 */
    int changeStatus(@Param("id") Long id, @Param("status") Integer status, @Param("reason") String reason, @Param("userId") Long userId);

    /** 组的这个状态的群数（未删除）。 */
    int countByGroupIdStatus(@Param("planGroupId") Long planGroupId, @Param("status") Integer status);

    int countByGroupIdStatuses(@Param("planGroupId") Long planGroupId, @Param("statuses") List<Integer> statuses);

    /** 组的这些状态的群（未删除），新的在前。 */
    List<MarketChatRoom> queryByGroupIdStatuses(@Param("planGroupId") Long planGroupId, @Param("statuses") List<Integer> statuses);

    /** 组里企微号的这些状态的群（未删除），新的在前。 */
    List<MarketChatRoom> queryByGroupIdWeworkIdStatuses(@Param("planGroupId") Long planGroupId, @Param("weworkId") String weworkId,
                                                        @Param("statuses") List<Integer> statuses);

    /** 组的这个状态的最新的群（未删除），没有时为 null。 */
    MarketChatRoom getLatestByGroupIdStatus(@Param("planGroupId") Long planGroupId, @Param("status") Integer status);

    /**
     * Calls insertSelective once per element, so null fields are left out of each INSERT and
     * column defaults apply. An empty list does nothing, and a null list throws
     * NullPointerException. If a call fails partway, the earlier rows stay inserted unless the
     * caller's transaction rolls back.
     */
    default void batchInsert(List<MarketChatRoom> list) {
        list.forEach(this::insertSelective);
    }

    /**
     * Updates by primary key, so every element needs its id set. Only non-null fields are written,
     * which means this can never set a column back to null. As with batchInsert, each element is
     * its own statement.
     */
    default void batchUpdate(List<MarketChatRoom> list) {
        list.forEach(this::updateByPrimaryKeySelective);
    }
}
