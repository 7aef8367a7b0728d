/*
 * Generic CRUD comes from tk.mybatis Mapper. The declared methods are custom statements whose
 * parameters bind by their @Param names, or by property name when a single parameter object is
 * passed.
 */
package com.syrizo.wework.dal.app.mapper;

import com.syrizo.wework.dal.app.dto.AppIssueEditParams;
import com.syrizo.wework.dal.app.dto.AppIssueListQueryParams;
import com.syrizo.wework.dal.app.entity.AppIssue;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 应用发版记录 DAO；各查询只含未删除的记录
 */
public interface AppIssueMapper extends Mapper<AppIssue> {

    /**
     * 应用的发版记录，新的在前，按 pageDto 分页。
     */
    List<AppIssue> queryList(AppIssueListQueryParams params);

    /**
     * Takes the same parameter object as queryList.
     */
    int queryCount(AppIssueListQueryParams params);

    List<AppIssue> queryRecordByVersion(@Param("appId") String appId, @Param("version") String version);

    /**
     * 支持该 APK 版本的插件发版记录。
     */
    List<AppIssue> queryMatchPluginVersion(@Param("appId") String appId, @Param("apkVersion") String apkVersion);

    /**
     * Returns the number of rows updated, as MyBatis update statements do.
     */
    int updateIssueInfo(AppIssueEditParams params);

    /**
     * 逻辑删除。
     */
    int deleteById(@Param("id") Long id);
}
