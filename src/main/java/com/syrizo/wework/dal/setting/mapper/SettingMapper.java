package com.syrizo.wework.dal.setting.mapper;

import com.syrizo.wework.dal.setting.entity.Setting;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

import tk.mybatis.mapper.common.Mapper;

/**
 * 商户业务参数 DAO。bean 名为 dalSettingMapper：link.dal.mysql.mapper.SettingMapper 已占用默认名 settingMapper。
 */
@Component("dalSettingMapper")
public interface SettingMapper extends Mapper<Setting> {

    /**
     * 商户未删除的参数；paramName 不为空时只查该参数。
     */
    List<Setting> queryList(@Param("bizId") Long bizId, @Param("paramName") String paramName);

    /**
     * 商户这些参数名的未删除记录；paramNames 为空时返回空列表。
     */
    List<Setting> queryByBizIdAndParamNames(@Param("bizId") Long bizId, @Param("paramNames") Set<String> paramNames);

    /**
     * 批量新增或更新（按 biz_id + param_name）；已存在的行更新值、说明、模块、更新人并恢复为未删除。
     */
    int batchInsertOrUpdate(@Param("list") List<Setting> list);

    /**
     * 新增或更新一个参数（按 biz_id + param_name），返回影响行数。
     */
    int insertOrUpdate(@Param("paramName") String paramName, @Param("paramValue") String paramValue,
                       @Param("description") String description, @Param("module") String module,
                       @Param("bizId") Long bizId, @Param("createBy") Long createBy, @Param("updateBy") Long updateBy);
}
