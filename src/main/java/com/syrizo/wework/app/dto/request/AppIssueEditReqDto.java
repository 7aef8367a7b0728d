/*
 * Holds an edit request for an app issue, checks its required fields, and maps them onto
 * AppIssueEditParams for the data layer.
 */
package com.syrizo.wework.app.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dal.app.dto.AppIssueEditParams;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class AppIssueEditReqDto implements Serializable {
    private static final long serialVersionUID = -5024243672451658555L;
    private Long id;
    private String appId;
    private String description;
    private Integer abandoned;
    private Integer forceUpdate;
    private List<String> apkSupportVersionList;

    /**
     * Each check throws IllegalArgumentException with its message on failure, stopping at the
     * first; appId and description also fail when they are only whitespace, e.g. " ".
     */
    public void validate() {
        Preconditions.checkArgument(id != null, "id is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(description), "description is null");
        Preconditions.checkArgument(abandoned != null, "abandoned is null");
        Preconditions.checkArgument(forceUpdate != null, "forceUpdate is null");
    }

    /**
     * Copies five fields into a fresh params object without calling validate, so nulls pass
     * through unless validate ran first.
     */
    public AppIssueEditParams to() {
        AppIssueEditParams params = new AppIssueEditParams();
        params.setId(this.id);
        params.setAppId(this.appId);
        params.setDescription(this.description);
        params.setAbandoned(this.abandoned);
        params.setForceUpdate(this.forceUpdate);
        return params;
    }

}
