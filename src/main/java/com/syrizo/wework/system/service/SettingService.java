package com.syrizo.wework.system.service;

import com.syrizo.wework.dto.common.enums.SystemParamName;
import com.syrizo.wework.system.dto.request.BatchModSettingReqDto;
import com.syrizo.wework.system.dto.request.SettingListReqDto;
import com.syrizo.wework.system.dto.response.SettingListRespDto;

import java.util.List;

/**
 * 商户参数设置
 */
public interface SettingService {

    /**
     * 查询商户参数：已保存的取保存值，未保存的取默认值；指定参数名时只查该参数
     *
     * @param params 商户及可选的参数名
     * @return 参数列表
     */
    List<SettingListRespDto> list(SettingListReqDto params);

    /**
     * 查询商户的某个参数，未保存时取默认值
     *
     * @param bizId 商户
     * @param name  参数名
     * @return 参数
     */
    SettingListRespDto queryByParamName(Long bizId, SystemParamName name);

    /**
     * 按参数名（SystemParamName 的 key）查询商户的某个参数，未保存时取默认值
     *
     * @param bizId 商户
     * @param name  参数名
     * @return 参数
     */
    SettingListRespDto queryByName(Long bizId, String name);

    /**
     * 初始化商户的默认参数，并发送参数变更事件
     *
     * @param bizId 商户
     */
    void initDefaultSetting(Long bizId);

    /**
     * 更新一个参数，不存在则新增，并发送参数变更事件
     *
     * @param params     参数
     * @param operatorId 操作人
     * @return 写入的记录数，0 表示未写入
     */
    int updateSetting(SettingListReqDto params, Long operatorId);

    /**
     * 批量更新参数，只写入值有变化的参数，并发送参数变更事件
     *
     * @param req        商户参数
     * @param operatorId 操作人
     */
    void batchUpdateSetting(BatchModSettingReqDto req, Long operatorId);
}
