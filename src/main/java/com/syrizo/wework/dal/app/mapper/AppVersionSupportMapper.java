/*
 * Custom statements over the support table on top of tk.mybatis's generic CRUD; the statements
 * refer to parameters by the @Param names.
 */
package com.syrizo.wework.dal.app.mapper;

import com.syrizo.wework.dal.app.entity.AppVersionSupport;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 插件版本支持的 APK 版本 DAO
 */
public interface AppVersionSupportMapper extends Mapper<AppVersionSupport> {

    /**
     * pluginVersions is a Set, so duplicate versions are merged before the query runs.
     */
    List<AppVersionSupport> selectSupportVersion(@Param("appId") String appId, @Param("pluginVersions") Set<String> pluginVersions);

    /**
     * Returns the number of rows inserted.
     */
    int insertBatch(@Param("list") List<AppVersionSupport> list);

    int deleteVersionSupport(@Param("appId") String appId, @Param("pluginVersion") String pluginVersion);
}
