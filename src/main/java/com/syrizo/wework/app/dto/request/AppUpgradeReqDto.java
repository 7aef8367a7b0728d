/*
 * Plain upgrade-request data: app id, apk and plugin versions, and device details, with
 * Lombok-generated accessors and no checks.
 */
package com.syrizo.wework.app.dto.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class AppUpgradeReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;
    private String appId;
    private String apkVersion;
    private String pluginVersion;
    private String osVersion;
    private String model;
    private String androidVersion;
    private String imei;
}
