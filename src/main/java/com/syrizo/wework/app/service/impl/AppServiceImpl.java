/*
 * Manages release records for apps and a plugin, and answers client upgrade checks from those
 * records. AppIssueMapper stores the release rows, AppVersionSupportMapper links plugin versions
 * to the client versions they support, and UserCommonService supplies creator and updater names
 * for listings. Every version ordering goes through versionCompare, reached via sortVersionDesc
 * and getMaxVersionIssue, which reorder the list they receive in place. Upgrade checks take the
 * highest release, then return a forced, optional or no-update response based on abandoned and
 * force-update flags.
 */
package com.syrizo.wework.app.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.app.dto.request.AppIssueEditReqDto;
import com.syrizo.wework.app.dto.request.AppIssueListReqDto;
import com.syrizo.wework.app.dto.request.AppIssueReqDto;
import com.syrizo.wework.app.dto.request.AppUpgradeReqDto;
import com.syrizo.wework.app.dto.response.AppUpgradeRespDto;
import com.syrizo.wework.app.enums.AppIdEnum;
import com.syrizo.wework.app.service.AppService;
import com.syrizo.wework.dal.app.dto.AppIssueEditParams;
import com.syrizo.wework.dal.app.dto.AppIssueListQueryParams;
import com.syrizo.wework.dal.app.entity.AppIssue;
import com.syrizo.wework.dal.app.entity.AppVersionSupport;
import com.syrizo.wework.dal.app.mapper.AppIssueMapper;
import com.syrizo.wework.dal.app.mapper.AppVersionSupportMapper;
import com.syrizo.wework.msg.common.service.UserCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description APP升级模块service
 */
@Service
public class AppServiceImpl implements AppService {

    private static final Logger log = LoggerFactory.getLogger(AppServiceImpl.class);

    /**
     * Reads and writes release rows; queryList with only an app id set loads every release of that
     * app.
     */
    @Autowired
    private AppIssueMapper appIssueMapper;

    /**
     * Holds the plugin-version to client-version links, keyed by app id and plugin version.
     */
    @Autowired
    private AppVersionSupportMapper appVersionSupportMapper;

    /**
     * Resolves user ids to names and nicknames for the listing.
     */
    @Autowired
    private UserCommonService userCommonService;

    /**
     * 查询
     */
    @Override
    public List<AppIssue> list(AppIssueListReqDto params) {
        log.info("list issue info with params ={},operatorId={}", params, LoginUtils.getCurrentUser().getId());
        // Validation runs before the request is converted to mapper query parameters.
        params.validate();
        AppIssueListQueryParams queryParams = params.to();
        List<AppIssue> appIssueList = appIssueMapper.queryList(queryParams);
        // On an empty result the page counters in the request are left untouched.
        if (CollectionUtils.isEmpty(appIssueList)) {
            return new ArrayList<>();
        }

        //填充创建人名称、修改人名称
        Map<Long, String> userId2NameMap = new HashMap<>();
        Map<Long, String> userId2NickNameMap = new HashMap<>();
        // Creator and updater ids are merged into one set so a single user lookup covers both.
        Set<Long> createByIdSet = appIssueList.stream().map(AppIssue::getCreateBy).collect(Collectors.toSet());
        Set<Long> updateByIdSet = appIssueList.stream().map(AppIssue::getUpdateBy).collect(Collectors.toSet());
        createByIdSet.addAll(updateByIdSet);
        List<UserRespDto> userList = userCommonService.queryUserByIds(createByIdSet);
        if (CollectionUtils.isNotEmpty(userList)) {
            // Names are copied as given, so a user without a name maps to null. Nickname is
            // filled the same way in the same loop.
            for (UserRespDto user : userList) {
                userId2NameMap.put(user.getId(), user.getName());
                userId2NickNameMap.put(user.getId(), user.getNickname());
            }
        }

        //插件版本号与支持安卓客户端版本的关系
        Map<String, List<AppVersionSupport>> pluginVersionSupportMap = new HashMap<>();
        // Only versions on this result page are looked up, so support rows are fetched just for
        // these issues.
        Set<String> pluginVersionSet = appIssueList.stream().map(AppIssue::getVersion).collect(Collectors.toSet());
        // Integer.parseInt throws NumberFormatException for a non-numeric app id; for non-plugin
        // apps the support map stays empty.
        if (AppIdEnum.PLUGIN.getValue() == Integer.parseInt(params.getAppId())) {
            List<AppVersionSupport> appVersionSupportList = appVersionSupportMapper
                .selectSupportVersion(params.getAppId(), pluginVersionSet);
            if (CollectionUtils.isNotEmpty(appVersionSupportList)) {
                // Groups rows by plugin version, e.g. rows (2.0→5.1), (2.0→5.2) become key 2.0
                // with two entries.
                pluginVersionSupportMap = appVersionSupportList.stream()
                    .collect(Collectors.groupingBy(AppVersionSupport::getPluginVersion));
            }

        }

        // Issues are filled in place and the same list is returned.
        for (AppIssue appIssue : appIssueList) {
            //发布日期取创建时间
            appIssue.setPublishDate(appIssue.getCreateTime());
            //创建人
            appIssue.setCreateByName(MapUtils.getString(userId2NameMap, appIssue.getCreateBy()));
            // MapUtils.getString yields null when the id was not found, so missing users leave the
            // name fields null.
            appIssue.setCreateByNickName(MapUtils.getString(userId2NickNameMap, appIssue.getCreateBy()));
            //修改人
            appIssue.setUpdateByName(MapUtils.getString(userId2NameMap, appIssue.getUpdateBy()));
            appIssue.setUpdateByNickName(MapUtils.getString(userId2NickNameMap, appIssue.getUpdateBy()));

            //插件所需要的安卓客户端版本信息
            List<AppVersionSupport> versionSupportList = (List<AppVersionSupport>) MapUtils
                .getObject(pluginVersionSupportMap, appIssue.getVersion());
            // A version with no support rows gets null from the map, so it receives an empty list
            // and the field is never null.
            if (CollectionUtils.isNotEmpty(versionSupportList)) {
                List<String> apkVersionList = versionSupportList.stream().map(AppVersionSupport::getApkVersion)
                    .collect(Collectors.toList());
                appIssue.setApkSupportVersionList(apkVersionList);
            } else {
                appIssue.setApkSupportVersionList(new ArrayList<>());
            }
        }
        // The total comes from a separate count query on the same parameters; curPageCount is the
        // size of this page.
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(appIssueMapper.queryCount(queryParams));
            params.getPageDto().setCurPageCount(appIssueList.size());
        }
        return appIssueList;
    }

    /**
     * 发版
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void appIssue(AppIssueReqDto params, String type) {
        log.info("issue apk with params ={},operatorId={}", params, LoginUtils.getCurrentUser().getId());
        params.validate();
        //发版不允许重复的版本号
        List<AppIssue> existAppIssueList = appIssueMapper.queryRecordByVersion(params.getAppId(), params.getVersion());
        if (CollectionUtils.isNotEmpty(existAppIssueList)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "版本号重复");
        }

        //发版的版本号要大于最新的版本号
        AppIssueListQueryParams queryParams = new AppIssueListQueryParams();
        queryParams.setAppId(params.getAppId());
        // Loads every release of the app to find the current highest version.
        List<AppIssue> appIssueList = appIssueMapper.queryList(queryParams);
        // Null when the app has no releases; versionCompare then returns 1, so the first release
        // always passes this check.
        String maxVersion = getMaxVersion(appIssueList);
        // Version parts are compared as numbers: "1.2.0" against "1.10.0" gives 2 < 10, so it is
        // rejected; "1.2.1" against "1.2" compares equal on the shared parts and is also rejected.
        if (versionCompare(params.getVersion(), maxVersion) <= 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "版本号应大于已存在的最新版本号");
        }

        AppIssue appIssue = params.to();
        // Creator and updater are both the current user; isDeleted 0 marks a live row.
        appIssue.setCreateBy(LoginUtils.getCurrentUser().getId());
        appIssue.setCreateTime(new Date());
        appIssue.setUpdateBy(LoginUtils.getCurrentUser().getId());
        appIssue.setUpdateTime(new Date());
        appIssue.setIsDeleted(0);
        appIssueMapper.insertSelective(appIssue);

        //添加插件所需要的安卓客户端版本信息
        if ("2".equals(type)) {
            // Support rows are written only when type is "2"; with an empty list none are written,
            // and under rollbackFor=Exception a failure here also undoes the insert above.
            if (CollectionUtils.isNotEmpty(params.getApkSupportVersionList())) {
                List<AppVersionSupport> appVersionSupportList = new ArrayList<>();
                for (String supportVersion : params.getApkSupportVersionList()) {
                    AppVersionSupport appVersionSupport = new AppVersionSupport();
                    appVersionSupport.setAppId(params.getAppId());
                    appVersionSupport.setPluginVersion(params.getVersion());
                    appVersionSupport.setApkVersion(supportVersion);
                    appVersionSupportList.add(appVersionSupport);
                }
                appVersionSupportMapper.insertBatch(appVersionSupportList);
            }
        }
    }

    /**
     * 编辑
     */
    @Override
    public void edit(AppIssueEditReqDto params) {
        log.info("edit issue with params ={},operatorId={}", params, LoginUtils.getCurrentUser().getId());
        params.validate();

        // The record must exist and belong to the requested app, otherwise the edit is reported as
        // a missing record.
        AppIssue appIssue = appIssueMapper.selectByPrimaryKey(params.getId());
        if (appIssue == null || !appIssue.getAppId().equals(params.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "修改的记录不存在");
        }

        AppIssueListQueryParams queryParams = new AppIssueListQueryParams();
        queryParams.setAppId(params.getAppId());
        List<AppIssue> appIssueList = appIssueMapper.queryList(queryParams);
        String maxVersion = getMaxVersion(appIssueList);
        // The stored version is matched against the highest version, so the current latest release
        // cannot be marked abandoned.
        if (maxVersion.equals(appIssue.getVersion()) && params.getAbandoned().equals(1)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "最新版本不可废弃");
        }

        AppIssueEditParams editParams = params.to();
        editParams.setUpdateBy(LoginUtils.getCurrentUser().getId());
        // Updater is set to the current user before the update is applied.
        appIssueMapper.updateIssueInfo(editParams);

        // Integer.valueOf is unboxed for the == comparison; a non-numeric app id throws
        // NumberFormatException.
        if (AppIdEnum.PLUGIN.getValue() == Integer.valueOf(params.getAppId())) {
            // 重新设置插件支持的安卓客户端版本
            appVersionSupportMapper.deleteVersionSupport(params.getAppId(), appIssue.getVersion());
            // Replace semantics: rows for the stored version were deleted above, so an empty list
            // leaves the plugin with no supported client versions.
            List<String> apkSupportVersionList = params.getApkSupportVersionList();
            if (CollectionUtils.isNotEmpty(apkSupportVersionList)) {
                List<AppVersionSupport> appVersionSupportList = new ArrayList<>();
                for (String supportVersion : apkSupportVersionList) {
                    AppVersionSupport appVersionSupport = new AppVersionSupport();
                    appVersionSupport.setAppId(params.getAppId());
                    appVersionSupport.setPluginVersion(appIssue.getVersion());
                    appVersionSupport.setApkVersion(supportVersion);
                    appVersionSupportList.add(appVersionSupport);
                }
                appVersionSupportMapper.insertBatch(appVersionSupportList);
            }
        }

    }

    /**
     * 删除
     */
    @Override
    public void del(Long id) {
        log.info("del issue with params ={},operatorId={}", id, LoginUtils.getCurrentUser().getId());
        // A null id throws IllegalArgumentException before any lookup.
        Preconditions.checkArgument(id != null, "id is null");
        AppIssue appIssue = appIssueMapper.selectByPrimaryKey(id);
        // Support rows exist only for the plugin app, so they are removed only when the record's
        // app id matches it.
        if (appIssue != null && appIssue.getAppId().equals(String.valueOf(AppIdEnum.PLUGIN.getValue()))) {
            appVersionSupportMapper.deleteVersionSupport(appIssue.getAppId(), appIssue.getVersion());
        }

        // Runs even when no record was found.
        appIssueMapper.deleteById(id);
    }

    @Override
    public AppUpgradeRespDto apkUpgrade(AppUpgradeReqDto params) {
        log.info("apk check upgrade : params={}", params);
        // Missing input yields a no-update response rather than an error.
        if (StringUtils.isBlank(params.getAppId()) || StringUtils.isBlank(params.getApkVersion())) {
            log.error("apk check upgrade error : appId or apkVersion is null, params={}", params);
            return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
        }
        // 查询该应用的所有发版记录
        AppIssueListQueryParams queryParams = new AppIssueListQueryParams();
        queryParams.setAppId(params.getAppId());
        // All releases of the app are candidates, whatever their flags.
        List<AppIssue> appIssueList = appIssueMapper.queryList(queryParams);
        if (CollectionUtils.isEmpty(appIssueList)) {
            return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
        }

        // 需要参与比较的是最新版对象，它包含了最新版的一些升级判断数据: version、强制升级版本、废弃版本号
        AppIssue maxVersionIssue = getMaxVersionIssue(appIssueList);
        // getMaxVersionIssue has sorted appIssueList in descending order, so later filters see the
        // sorted list.
        String maxVersion = maxVersionIssue.getVersion();
        //1、当前版本号与最新版不相同 且 当前版本号小于最新版，走**2

        if (!params.getApkVersion().equals(maxVersion) && versionCompare(params.getApkVersion(), maxVersion) < 0) {
            //当前APK版本号已废弃，强制升级
            Set<String> abandonedVersionSet = appIssueList.stream().filter(a -> a.getAbandoned().equals(1))
                    .map(a -> a.getVersion()).collect(Collectors.toSet());
            // Example: releases 1.0 (abandoned), 1.1, 1.2 and client 1.0 gives a forced upgrade to
            // 1.2.
            if (CollectionUtils.isNotEmpty(abandonedVersionSet) && abandonedVersionSet.contains(params.getApkVersion())) {
                //前端提示强制升级，不可关闭
                return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
            }
            //2、只要版本小于最新版的一个强制升级版本，就强制升级
            List<AppIssue> forceUpdateAppIssueList = appIssueList.stream()
                    .filter(a -> a.getForceUpdate().equals(1)).collect(Collectors.toList());
            // Example: releases 1.0, 1.1 (force), 1.2; client 1.0 is below 1.1 and is forced,
            // while client 1.1 is not below 1.1 and gets an optional upgrade.
            if (CollectionUtils.isNotEmpty(forceUpdateAppIssueList)) {
                String maxForceUpdateVersion = getMaxVersion(forceUpdateAppIssueList);
                if (versionCompare(params.getApkVersion(), maxForceUpdateVersion) < 0) {
                    //前端提示强制升级，不可关闭
                    return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
                }
            }
            //可选升级
            return AppUpgradeRespDto.buildOptionalLastestVersionResp(maxVersionIssue);

        }

        // Reached when the client version is equal to or above the highest release by
        // versionCompare.
        return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
    }

    @Override
    public AppUpgradeRespDto pluginUpgrade(AppUpgradeReqDto params) {
        log.info("plugin check upgrade : params={}", params);
        if (StringUtils.isBlank(params.getAppId()) || StringUtils.isBlank(params.getPluginVersion()) || StringUtils
            .isBlank(params.getApkVersion())) {
            log.error("apk check upgrade error : appId or pluginVersion or apkVersion is null, params={}", params);
            // The client version is required too, because candidate plugin releases are filtered
            // by it.
            return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
        }
        // 查询支持当前apk版本的插件发版记录
        List<AppIssue> appIssueList = appIssueMapper.queryMatchPluginVersion(params.getAppId(), params.getApkVersion());
        // Candidates are only plugin releases whose support list includes this client version, so
        // the highest one may be older than the overall latest plugin.
        if (CollectionUtils.isEmpty(appIssueList)) {
            return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
        }
        // 需要参与比较的是最新版对象，它包含了最新版的一些升级判断数据: version、强制升级版本、废弃版本号
        AppIssue maxVersionIssue = getMaxVersionIssue(appIssueList);
        // The plugin version, not the client version, is compared from here on.
        String maxVersion = maxVersionIssue.getVersion();
        //1、当前版本号与最新版不相同 且 当前版本号小于最新版，走**2

        if (!params.getPluginVersion().equals(maxVersion) && versionCompare(params.getPluginVersion(), maxVersion) < 0) {
            //当前插件版本号已废弃，强制升级
            Set<String> abandonedVersionSet = appIssueList.stream().filter(a -> a.getAbandoned().equals(1))
                    .map(a -> a.getVersion()).collect(Collectors.toSet());
            // A plugin version marked abandoned among the candidates forces an upgrade.
            if (CollectionUtils.isNotEmpty(abandonedVersionSet) && abandonedVersionSet.contains(params.getPluginVersion())) {
                //前端提示强制升级，不可关闭
                return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
            }
            //2、只要版本小于最新版的一个强制升级版本，就强制升级
            List<AppIssue> forceUpdateAppIssueList = appIssueList.stream()
                    .filter(a -> a.getForceUpdate().equals(1)).collect(Collectors.toList());
            // Only force-update releases among the candidates are considered.
            if (CollectionUtils.isNotEmpty(forceUpdateAppIssueList)) {
                String maxForceUpdateVersion = getMaxVersion(forceUpdateAppIssueList);
                if (versionCompare(params.getPluginVersion(), maxForceUpdateVersion) < 0) {
                    //前端提示强制升级，不可关闭
                    return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
                }
            }
            //可选升级
            return AppUpgradeRespDto.buildOptionalLastestVersionResp(maxVersionIssue);

        }
        // Reached when the plugin version is not below the highest compatible release.
        return AppUpgradeRespDto.buildNoUpdateResp(params.getAppId());
    }

    /**
     * Applies the same decision as the two upgrade checks to a given list and version, and sorts
     * that list in place.
     */
    public AppUpgradeRespDto checkUpdate(List<AppIssue> appIssueList, String currentAppVersion, String appId) {
        // An empty list or a blank version gives a no-update response.
        if (CollectionUtils.isEmpty(appIssueList) || StringUtils.isBlank(currentAppVersion)) {
            return AppUpgradeRespDto.buildNoUpdateResp(appId);
        }
        //1、如果当前正在使用的版本号与最新版本号一致，不用升级
        AppIssue maxVersionIssue = getMaxVersionIssue(appIssueList);
        String maxVersion = maxVersionIssue.getVersion();
        //1、当前版本号与最新版不相同 且 当前版本号小于最新版，走**2
        if (!currentAppVersion.equals(maxVersion) && versionCompare(currentAppVersion, maxVersion) < 0) {
            //当前版本号已废弃，强制升级
            Set<String> abandonedVersionSet = appIssueList.stream().filter(a -> a.getAbandoned().equals(1))
                .map(AppIssue::getVersion).collect(Collectors.toSet());
            // An abandoned current version forces an upgrade even without any force-update
            // release.
            if (CollectionUtils.isNotEmpty(abandonedVersionSet) && abandonedVersionSet.contains(currentAppVersion)) {
                return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
            }
            //2、只要版本小于最新版的一个强制升级版本，就强制升级
            List<AppIssue> forceUpdateAppIssueList = appIssueList.stream()
                .filter(a -> a.getForceUpdate().equals(1)).collect(Collectors.toList());
            // A forced upgrade needs the current version to be below the highest force-update
            // release, not just any one of them.
            if (CollectionUtils.isNotEmpty(forceUpdateAppIssueList)) {
                String maxForceUpdateVersion = getMaxVersion(forceUpdateAppIssueList);
                if (versionCompare(currentAppVersion, maxForceUpdateVersion) < 0) {
                    //前端提示强制升级，不可关闭
                    return AppUpgradeRespDto.buildForceLastestVersionResp(maxVersionIssue);
                }
            }
            //可选升级
            return AppUpgradeRespDto.buildOptionalLastestVersionResp(maxVersionIssue);

        }
        // Current version is equal to or above the highest release.
        return AppUpgradeRespDto.buildNoUpdateResp(appId);
    }

    /**
     * 获取最大版本号
     *
     * @param appIssueList APP发版记录
     * @return 最大版本号
     */
    private String getMaxVersion(List<AppIssue> appIssueList) {
        // Null tells callers there is no release yet; versionCompare treats it as lower than any
        // non-blank version.
        if (CollectionUtils.isEmpty(appIssueList)) {
            return null;
        }

        // Sorts appIssueList in place as a side effect.
        AppIssue maxVersionIssue = getMaxVersionIssue(appIssueList);
        if (maxVersionIssue == null) {
            return null;
        }

        return maxVersionIssue.getVersion();
    }

    /**
     * 获取最大版本号的发版实体对象
     */
    private AppIssue getMaxVersionIssue(List<AppIssue> appIssueList) {
        // Null on empty input.
        if (CollectionUtils.isEmpty(appIssueList)) {
            return null;
        }

        // After a descending sort the first element is the highest version; ties keep their
        // existing order.
        sortVersionDesc(appIssueList);
        return appIssueList.get(0);
    }

    private void sortVersionDesc(List<AppIssue> appIssueList) {
        if (CollectionUtils.isNotEmpty(appIssueList)) {
            // Arguments are swapped so higher versions come first.
            appIssueList.sort((issue1, issue2) -> {
                String version1 = issue1.getVersion();
                String version2 = issue2.getVersion();
                return versionCompare(version2, version1);
            });
        }
    }

    /**
     * 比较版本号的大小
     *
     * @return 大于: 1; 小于: -1; 等于：0
     */
    private int versionCompare(String version1, String version2) {
        // A blank first version ranks lower even when the second is blank too, so two blanks give
        // -1, not 0.
        if (StringUtils.isBlank(version1)) {
            return -1;
        }
        if (StringUtils.isBlank(version2)) {
            return 1;
        }

        // The dot is escaped because split takes a regular expression.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        // 取版本号位数小的长度
        int miniSize = Math.min(versionArr1.length, versionArr2.length);

        // Only the parts both versions share are compared; extra trailing parts are ignored.
        for (int i = 0; i < miniSize; i++) {
            // A non-numeric part such as "1.0-beta" throws NumberFormatException.
            Integer versionInt1 = Integer.valueOf(versionArr1[i]);
            Integer versionInt2 = Integer.valueOf(versionArr2[i]);
            if (!versionInt1.equals(versionInt2)) {
                // Only the sign is returned: "3.5" against "3.12" gives 5 - 12 < 0, so -1.
                return versionInt1 - versionInt2 > 0 ? 1 : -1;
            }
        }
        // Equal on all shared parts, e.g. "2.0" and "2.0.3", gives 0.
        return 0;
    }
}
