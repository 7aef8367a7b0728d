/*
 * validate checks the required fields and the version format, then to copies the fields into a new
 * AppIssue entity. to does not copy apkSupportVersionList, so that list stays only on this request
 * object.
 */
package com.syrizo.wework.app.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dal.app.entity.AppIssue;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 发版请求；apkSupportVersionList 为插件支持的 APK 版本
 */
@Data
public class AppIssueReqDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String appId;
    private String appName;
    private String version;
    private String downloadUrl;
    private Double size;
    private String md5;
    private String description;
    private Integer forceUpdate;
    private List<String> apkSupportVersionList;

    /**
     * Throws IllegalArgumentException on the first failure. Versions are dot-separated numbers.
     */
    public void validate() {
        // isNumeric accepts digits only, so null, "" and "-1" fail and "1001" passes.
        Preconditions.checkArgument(StringUtils.isNumeric(appId), "appId is null or not a number");
        // matches needs the whole string to fit, so "1.2.3" and "10" pass while "1.2." and "v1.2"
        // fail; the null check must come first to avoid a NullPointerException.
        Preconditions.checkArgument(version != null && version.matches("\\d+(\\.\\d+)*"), "version is invalid");
        Preconditions.checkArgument(StringUtils.isNotBlank(downloadUrl), "downloadUrl is null");
        // size and forceUpdate are checked only for presence; any value is accepted.
        Preconditions.checkArgument(size != null, "size is null");
        Preconditions.checkArgument(forceUpdate != null, "forceUpdate is null");
    }

    /**
     * A new release is not abandoned; audit fields are left to the caller.
     */
    public AppIssue to() {
        AppIssue issue = new AppIssue();
        issue.setAppId(appId);
        issue.setAppName(appName);
        issue.setVersion(version);
        issue.setDownloadUrl(downloadUrl);
        issue.setSize(size);
        issue.setMd5(md5);
        issue.setDescription(description);
        issue.setForceUpdate(forceUpdate);
        issue.setAbandoned(0);
        return issue;
    }
}
