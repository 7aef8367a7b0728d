/*
 * Data access for Setting rows: the inherited tk.mybatis Mapper supplies generic CRUD, and two
 * methods add filtered deletion and a listing of business settings.
 */
package com.syrizo.wework.link.dal.mysql.mapper;

import com.syrizo.wework.link.dal.mysql.entity.Setting;
import com.syrizo.wework.link.dal.mysql.entity.SettingCriteria;

import java.util.List;

import tk.mybatis.mapper.common.Mapper;

/**
 *配置 DAO
 */
public interface SettingMapper extends Mapper<Setting> {
    /**
     * Returns the count of deleted rows.
     */
    int deleteByFilter(SettingCriteria example);

    /**
     * 查询所有业务配置
     *
     * @return 业务配置列表
     */
    List<Setting> queryAllBizSettings();
}
