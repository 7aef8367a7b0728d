/*
 * Base for single push items: adds a target id and a type to the shared request fields, and
 * subclasses extend validate() through super.validate().
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class BaseSendReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -3216386134532993709L;
    protected String targetId;
    protected int type;

    @Override
    public boolean validate() {
        // Only targetId is checked here; a blank one throws, so a normal return is always true.
        Preconditions.checkArgument(StringUtils.isNotBlank(this.targetId), "targetId can not be null or empty");
        return StringUtils.isNotBlank(this.targetId);
    }
}
