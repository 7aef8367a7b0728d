/*
 * Declares operations on AppIssue release records. These cover listing with a filter, publishing a
 * release together with a stored file path, editing, and deleting by id. It also declares two
 * upgrade checks, one for the APK and one for the plugin, and both answer with AppUpgradeRespDto.
 */
package com.syrizo.wework.app.service;

import com.syrizo.wework.app.dto.request.AppIssueEditReqDto;
import com.syrizo.wework.app.dto.request.AppIssueListReqDto;
import com.syrizo.wework.app.dto.request.AppIssueReqDto;
import com.syrizo.wework.app.dto.request.AppUpgradeReqDto;
import com.syrizo.wework.app.dto.response.AppUpgradeRespDto;
import com.syrizo.wework.dal.app.entity.AppIssue;

import java.util.List;

public interface AppService {

    List<AppIssue> list(AppIssueListReqDto appIssueListReqDto);

    void appIssue(AppIssueReqDto reqDto, String filePath);

    void edit(AppIssueEditReqDto editReqDto);

    void del(Long id);

    AppUpgradeRespDto apkUpgrade(AppUpgradeReqDto reqDto);

    AppUpgradeRespDto pluginUpgrade(AppUpgradeReqDto reqDto);

}
