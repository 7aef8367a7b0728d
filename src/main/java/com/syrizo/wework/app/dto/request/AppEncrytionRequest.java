/*
 * Holds one version string and its config text; validate rejects a blank value in either field
 * with IllegalArgumentException.
 */
package com.syrizo.wework.app.dto.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 某版本的加密配置
 */
@Data
public class AppEncrytionRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private String version;
    private String config;

    /**
     * The checks run in order, so a request missing both fields reports only "version is null".
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(version), "version is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(config), "config is null");
    }
}
