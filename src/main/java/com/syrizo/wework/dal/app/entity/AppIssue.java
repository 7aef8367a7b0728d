/*
 * Fields map to columns by name. The @Transient fields are skipped by the generic mapper's inserts
 * and updates, so values set in them are never stored.
 */
package com.syrizo.wework.dal.app.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

/**
 * 应用发版记录（app_issue 表）；appId 见 AppIdEnum（1001 APK, 1002 插件）
 */
@Data
@Table(name = "app_issue")
public class AppIssue implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns id on insert and it is written back into this object.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * A string of digits, as AppIssueReqDto.validate requires.
     */
    private String appId;

    private String appName;

    /** 版本号，如 1.2.3 */
    private String version;

    private String downloadUrl;

    /** 安装包大小 */
    private Double size;

    private String md5;

    /** 发布描述 */
    private String description;

    /** 是否废弃：1 是 */
    private Integer abandoned;

    /** 是否强制升级：1 是 */
    private Integer forceUpdate;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;

    private Integer isDeleted;

    /** 以下为列表展示字段，不在表中 */
    @Transient
    private Date publishDate;

    @Transient
    private String createByName;

    @Transient
    private String createByNickName;

    @Transient
    private String updateByName;

    @Transient
    private String updateByNickName;

    /** 插件支持的 APK 版本 */
    @Transient
    private List<String> apkSupportVersionList;
}
