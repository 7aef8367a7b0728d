/*
 * Request to pull all tags for one target; it is valid only when targetId is non-blank and the
 * base checks pass.
 */
package com.syrizo.wework.link.service.contact.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 全量拉取标签
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class PullTagsReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -2930452637018425466L;

    String targetId;

    @Override
    public boolean validate() {
        // isNotBlank rejects whitespace-only ids such as a single space, and the failure throws
        // IllegalArgumentException rather than returning false.
        Preconditions.checkArgument(StringUtils.isNotBlank(targetId), "targetId can not be null or empty");
        return super.validate();
    }
}
