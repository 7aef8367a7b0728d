package com.syrizo.wework.link.dal.mysql.mapper;

import com.syrizo.wework.link.dal.mysql.dto.WeworkDeviceExt;
import com.syrizo.wework.link.dal.mysql.entity.WeworkDevice;
import com.syrizo.wework.link.dal.mysql.entity.WeworkDeviceCriteria;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

/**
 *企业微信终端信息 DAO
 */
public interface WeworkDeviceMapper extends Mapper<WeworkDevice> {
    /**
     * Deletes every device row matching the criteria; an unconstrained criteria object matches
     * every row.
     */
    int deleteByFilter(WeworkDeviceCriteria example);

    /**
     * 通过imei 查询设备
     *
     * @param imei 设备的独有标识
     * @return 设备信息
     */
    WeworkDevice selectDeviceByImei(String imei);

    /**
     * 通过token 查询设备
     *
     * @param token 设备token
     * @return 设备数据
     */
    WeworkDeviceExt selectDeviceByToken(String token);

    /**
     * 查询全部
     *
     * @return 全部终端
     */
    List<WeworkDeviceExt> selectAllWework();
}
