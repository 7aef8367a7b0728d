package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.dto.FriendListRequestDto;
import com.syrizo.wework.dal.marketing.dto.QueryPlanAddFriendDto;
import com.syrizo.wework.dal.marketing.entity.MarketWeworkContact;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 营销计划加的好友（market_wework_contact 表）DAO
 */
public interface MarketWeworkContactMapper extends Mapper<MarketWeworkContact> {

    /** 计划在时间段内（端点为空时不限）加的好友（未删除）；groupIds 不为空时只取这些计划组的。 */
    List<MarketWeworkContact> queryAddContactByTime(@Param("planId") Long planId, @Param("startTime") Date startTime,
                                                    @Param("endTime") Date endTime, @Param("groupIds") List<Long> groupIds);

    /** 计划加的好友数（未删除）。 */
    int countPlanAddFriend(@Param("planId") Long planId);

    /** 计划里企微号加的好友数（未删除）。 */
    int countWeworkAddFriend(@Param("planId") Long planId, @Param("weworkId") String weworkId);

    /** 计划加的好友及其企微号、联系人（status 不为空时只取这个状态），新的在前。 */
    List<QueryPlanAddFriendDto> selectPlanAddFriend(FriendListRequestDto params);
}
