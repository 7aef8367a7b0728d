/*
 * Carries the answer to an app upgrade check. The answer is either a "no update" reply holding
 * only the app id, or a reply filled from an AppIssue release record plus a force flag. The two
 * Lastest builders both call buildVersionResp and differ only in the forceUpdate value they set
 * afterwards. Lombok @Data generates the setters the builders use.
 */
package com.syrizo.wework.app.dto.response;

import com.syrizo.wework.dal.app.entity.AppIssue;
import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
public class AppUpgradeRespDto implements Serializable {

    private static final long serialVersionUID = -5024243672451658555L;

    /**
     * 是否有更新
     */
    private boolean hasUpdate;

    /**
     * 是否强制升级
     */
    private boolean forceUpdate;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * apk名
     */
    private String appName;

    /**
     * 新版本
     */
    private String newVersion;

    /**
     * 下载路径
     */
    private String downloadUrl;

    /**
     * 发布时间
     */
    private Date publishDate;

    /**
     * 发布描述
     */
    private String publishDescription;

    /**
     * app大小
     */
    private double appSize;

    /**
     * app md5
     */
    private String md5;

    public static AppUpgradeRespDto buildForceLastestVersionResp(AppIssue maxVersionIssue) {
        AppUpgradeRespDto respDto = buildVersionResp(maxVersionIssue);
        respDto.setForceUpdate(true);
        return respDto;
    }


    public static AppUpgradeRespDto buildOptionalLastestVersionResp(AppIssue maxVersionIssue) {
        AppUpgradeRespDto respDto = buildVersionResp(maxVersionIssue);
        respDto.setForceUpdate(false);
        return respDto;
    }

    /**
     * Copies each release field from the record and sets hasUpdate to true. publishDate comes from
     * the record's createTime. forceUpdate keeps its default false unless a caller sets it. A null
     * record throws NullPointerException at the first getter.
     */
    public static AppUpgradeRespDto buildVersionResp(AppIssue maxVersionIssue) {
        AppUpgradeRespDto respDto = new AppUpgradeRespDto();
        respDto.setHasUpdate(true);
        respDto.setAppId(maxVersionIssue.getAppId());
        respDto.setAppName(maxVersionIssue.getAppName());
        respDto.setNewVersion(maxVersionIssue.getVersion());
        respDto.setDownloadUrl(maxVersionIssue.getDownloadUrl());
        respDto.setPublishDate(maxVersionIssue.getCreateTime());
        respDto.setPublishDescription(maxVersionIssue.getDescription());
        respDto.setAppSize(maxVersionIssue.getSize());
        respDto.setMd5(maxVersionIssue.getMd5());
        return respDto;
    }

    /**
     * Only hasUpdate and appId are set. newVersion, downloadUrl, publishDate, publishDescription
     * and md5 stay null, appSize stays 0.0 and forceUpdate stays false.
     */
    public static AppUpgradeRespDto buildNoUpdateResp(String appId) {
        AppUpgradeRespDto respDto = new AppUpgradeRespDto();
        respDto.setHasUpdate(false);
        respDto.setAppId(appId);
        return respDto;
    }



}
