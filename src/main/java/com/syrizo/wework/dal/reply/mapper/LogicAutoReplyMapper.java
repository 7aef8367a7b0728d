/*
 * Data access for auto replies of both kinds. Add-friend replies are reached by wework account:
 * listings, plan membership, last-change info, which accounts already have a reply or remark, and
 * a weworkId → isEnabled map. Join-group replies are reached by group: a filtered list of reply
 * ids, most recently changed first, whose rows queryJoinGroupConfigListByReplyIds then fetches,
 * plus per-reply counts of live groups. The remaining methods insert one row at a time and
 * soft-delete or toggle replies by id or by marketing plan.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.AddFriendCommonInfoDto;
import com.syrizo.wework.dal.reply.dto.ChatRoomReplyConfigDto;
import com.syrizo.wework.dal.reply.dto.JoinGroupReplyListParam;
import com.syrizo.wework.dal.reply.dto.SimpleReplyConfigDto;
import com.syrizo.wework.dal.reply.dto.WeworkReplyConfigDto;
import com.syrizo.wework.dal.reply.entity.LogicAutoReply;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 自动回复 DAO；加好友欢迎语经 logic_reply_wework_id 关联企微号，入群欢迎语经 logic_reply_chat_room_id 关联群
 */
public interface LogicAutoReplyMapper extends Mapper<LogicAutoReply> {

    /** 这些企微号的加好友欢迎语（不限商户）。 */
    List<WeworkReplyConfigDto> queryAddFriendConfigList(@Param("weworkIds") Set<String> weworkIds);

    /** 这些企微号所在的营销计划：weworkId, planId, planName。 */
    List<WeworkReplyConfigDto> queryMarketPlanInfo(@Param("weworkIds") Set<String> weworkIds);

    /** 商户、企业下这些企微号的加好友欢迎语的最后修改。 */
    List<AddFriendCommonInfoDto> queryAddFriendReplyWework(@Param("weworkIds") List<String> weworkIds, @Param("bizId") Long bizId,
                                                           @Param("corpId") String corpId);

    /** 这些企微号中已有加好友欢迎语的。 */
    Set<String> selectConfigReplyByWeworkIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                             @Param("weworkIds") Collection<String> weworkIds);

    /** 这些企微号中已有自动备注的。 */
    Set<String> selectConfigRemarkByWeworkIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                              @Param("weworkIds") Collection<String> weworkIds);

    /** 这些企微号的加好友欢迎语是否启用：企微号 → isEnabled。 */
    default Map<String, Integer> queryAddFriendReplyEnabled(Set<String> weworkIds, Long bizId, String corpId) {
        // Takes weworkIds first, while selectConfigByWeworkIds takes it last; the call below
        // reorders the arguments, so keep the two orders straight when editing.
        Map<String, Integer> map = new HashMap<>();
        // Accounts with no reply row are absent from the map; with several rows for one account,
        // the last one wins.
        selectConfigByWeworkIds(bizId, corpId, weworkIds).forEach(c -> map.put(c.getWeworkId(), c.getIsEnabled()));
        return map;
    }

    /**
     * Of each returned row, only weworkId and isEnabled are read by queryAddFriendReplyEnabled.
     */
    List<WeworkReplyConfigDto> selectConfigByWeworkIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                                       @Param("weworkIds") Collection<String> weworkIds);

    /** 逐条插入，回填 id。 */
    default void batchInsert(List<LogicAutoReply> list) {
        // Per-row insertSelective fills each object's generated id, so replyId values for config,
        // label and link rows can be taken from the inserted objects. An empty list inserts
        // nothing.
        list.forEach(this::insertSelective);
    }

    int batchUpdateDelStatus(@Param("ids") Collection<Long> ids, @Param("userId") Long userId);

    /** 企微号的加好友欢迎语（未删除），没有时为空。 */
    LogicAutoReply queryConfigByWeworkId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("weworkId") String weworkId);

    /** 商户、企业下未删除的回复，否则为空。 */
    LogicAutoReply selectById(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("id") Long id);

    /** 有群的回复id，最近修改的在前。 */
    List<Long> queryJoinGroupReplyIds(JoinGroupReplyListParam param);

    /** 这些回复的群，一行一个 回复 × 群。 */
    List<ChatRoomReplyConfigDto> queryJoinGroupConfigListByReplyIds(@Param("replyIds") List<Long> replyIds);

    /** 回复 → 其未删除的群数；没有群的回复不在其中。 */
    default Map<Long, Integer> queryChatRoomNotDelNumInReply(Set<Long> replyIds) {
        // Replies with no live group get no entry, so callers have to treat a missing key as zero.
        Map<Long, Integer> map = new HashMap<>();
        // Each row is a column map with keys replyId and num. Both go through Number, so whatever
        // numeric type the driver returns converts; for example, {replyId=12, num=3} puts 12L → 3.
        // A missing key throws NullPointerException.
        countChatRoomNotDel(replyIds).forEach(r -> map.put(((Number) r.get("replyId")).longValue(), ((Number) r.get("num")).intValue()));
        return map;
    }

    /**
     * Raw rows behind queryChatRoomNotDelNumInReply; its column aliases have to stay replyId and
     * num for that method's lookups.
     */
    List<Map<String, Object>> countChatRoomNotDel(@Param("replyIds") Set<Long> replyIds);

    /** 这些群的入群欢迎语。 */
    List<SimpleReplyConfigDto> selectByChatRoomIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                                   @Param("chatRoomIds") Collection<String> chatRoomIds);

    int logicDeleteById(@Param("id") Long id, @Param("userId") Long userId);

    /** 逻辑删除计划（groupId、replyType 不为空时只删这个组、这类）的自动回复。 */
    int deleteByPlan(@Param("planId") Long planId, @Param("groupId") Long groupId, @Param("replyType") Integer replyType,
                     @Param("userId") Long userId);

    /** 启用（1）或停用（0）计划的自动回复。 */
    int openOrCloseReply(@Param("planId") Long planId, @Param("isEnabled") Integer isEnabled);
}
