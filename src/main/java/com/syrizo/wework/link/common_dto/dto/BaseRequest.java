/*
 * Serializable request base carrying platform, business, corp and account identifiers plus an
 * optional deadline; validate rejects a request missing any required identifier by throwing.
 */
package com.syrizo.wework.link.common_dto.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = -1137754932812674646L;

    Integer opPlatform;

    Long bizId;

    String corpId;

    boolean control;

    String weworkId;

    int channelId;

    // 请求过期时间
    Date deadline;

    /**
     * Gives the deadline in epoch milliseconds, or 0 when no deadline is set.
     */
    public long getDeadlineTimeStamp() {
        return deadline != null ? deadline.getTime() : 0;
    }

    public boolean validate() {
        // Checks run in order and throw IllegalArgumentException with the given message at the
        // first missing field; whitespace-only strings also fail.
        Preconditions.checkArgument(opPlatform != null, "opPlatform can not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId can not be null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId can not be null or empty");
        Preconditions.checkArgument(bizId != null, "biz can not be null");
        return opPlatform != null && StringUtils.isNotEmpty(weworkId) && StringUtils.isNotEmpty(corpId)
                && bizId != null;
    }

}
