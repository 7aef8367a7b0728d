package com.syrizo.wework.dal.marketing.mapper;

import com.syrizo.wework.dal.marketing.entity.MarketCreateRoomLog;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 活码自动建群记录（market_create_room_log 表）DAO
 */
public interface MarketCreateRoomLogMapper extends Mapper<MarketCreateRoomLog> {

    /** 组的这个状态的记录数。 */
    int countByStatus(@Param("planGroupId") Long planGroupId, @Param("status") Integer status);

    /** 请求id 的记录（status 不为空时还要是这个状态），没有时为 null。 */
    MarketCreateRoomLog getByRequestId(@Param("requestId") String requestId, @Param("status") Integer status);

    /** 这个状态下 time 之前建的记录。 */
    List<MarketCreateRoomLog> queryTimeoutTask(@Param("time") Date time, @Param("status") Integer status);
}
