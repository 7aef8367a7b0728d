/*
 * Reads the auto-accept-friend switches. It returns one account's row and the last change for a
 * set of accounts. It also builds a weworkId → isEnabled map through the default queryByWeworkIds,
 * which sits on top of selectByWeworkIds.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.AddFriendCommonInfoDto;
import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriend;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 自动通过好友开关 DAO
 */
public interface LogicAutoAcceptFriendMapper extends Mapper<LogicAutoAcceptFriend> {

    /**
     * Switch row for one account within bizId and corpId.
     */
    LogicAutoAcceptFriend selectByWeworkId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("weworkId") String weworkId);

    /** 这些企微号的开关的最后修改。 */
    List<AddFriendCommonInfoDto> queryAddFriendAcceptWework(@Param("weworkIds") List<String> weworkIds, @Param("bizId") Long bizId,
                                                            @Param("corpId") String corpId);

    /** 这些企微号的开关：企微号 → isEnabled；没有开关的不在其中。 */
    default Map<String, Integer> queryByWeworkIds(Long bizId, String corpId, Collection<String> weworkIds) {
        // Accounts without a row are absent, so a get on them returns null rather than 0.
        Map<String, Integer> map = new HashMap<>();
        // If two rows share a weworkId, the later one overwrites the earlier; a null isEnabled is
        // stored as null.
        selectByWeworkIds(bizId, corpId, weworkIds).forEach(a -> map.put(a.getWeworkId(), a.getIsEnabled()));
        return map;
    }

    List<LogicAutoAcceptFriend> selectByWeworkIds(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                                  @Param("weworkIds") Collection<String> weworkIds);
}
