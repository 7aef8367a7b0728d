package com.syrizo.wework.dal.marketing.mapper;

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
}
