/*
 * A plugin version listed with three APK versions takes three rows, all sharing the same appId and
 * pluginVersion.
 */
package com.syrizo.wework.dal.app.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 插件版本支持的 APK 版本（app_version_support 表，一行一个 插件版本 × APK 版本）
 */
@Data
@Table(name = "app_version_support")
public class AppVersionSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * appId scopes both version columns to one application.
     */
    private String appId;

    private String pluginVersion;

    private String apkVersion;
}
