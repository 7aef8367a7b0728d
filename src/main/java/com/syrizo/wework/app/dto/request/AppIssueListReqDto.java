/*
 * Holds a paged issue-list query for one app, requiring only a non-blank appId, and maps it onto
 * AppIssueListQueryParams.
 */
package com.syrizo.wework.app.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.app.dto.AppIssueListQueryParams;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class AppIssueListReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;
    private String appId;
    private PageDto pageDto;

    /**
     * pageDto is not checked, so a null page is handed on as is.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
    }

    public AppIssueListQueryParams to() {
        AppIssueListQueryParams params = new AppIssueListQueryParams();
        params.setAppId(this.appId);
        params.setPageDto(this.pageDto);
        return params;
    }
}
