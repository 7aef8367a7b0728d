/*
 * validateParams checks that weworkId is present and that both time bounds exist and are in order.
 * type and uploadMethod are primitive ints, so they default to 0 and are not checked.
 */
package com.syrizo.wework.app.dto.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 拉取终端日志：企微号所在手机上传 startTime 至 endTime 的日志
 */
@Data
public class PullLogReqDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String weworkId;
    private Date startTime;
    private Date endTime;
    /** 日志类型 */
    private int type;
    /** 上传方式 */
    private int uploadMethod;

    /**
     * Throws IllegalArgumentException on the first failure.
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId is null");
        Preconditions.checkArgument(startTime != null && endTime != null, "startTime or endTime is null");
        // Equal start and end times pass, since only a start strictly after the end is rejected;
        // this check relies on the null check above passing first.
        Preconditions.checkArgument(!startTime.after(endTime), "startTime is after endTime");
    }
}
