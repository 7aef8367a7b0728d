/*
 * Query for one account's online log over a time window, checked by validate before use.
 */
package com.syrizo.wework.wework.dto.request.account;

import com.google.common.base.Preconditions;

import java.util.Date;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 企微号上下线日志的查询：startTime 与 endTime 之间（不含两端）
 */
@Data
public class OnlineLogReqDto {

    private String weworkId;

    private Date startTime;

    private Date endTime;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "企微账号id不能为空");
        Preconditions.checkArgument(startTime != null && endTime != null, "开始和结束时间不能为空");
        // Reached only when both dates are set, since a null fails the line above first; equal
        // times fail, e.g. 10:00 to 10:00.
        Preconditions.checkArgument(startTime.before(endTime), "开始时间须早于结束时间");
    }
}
