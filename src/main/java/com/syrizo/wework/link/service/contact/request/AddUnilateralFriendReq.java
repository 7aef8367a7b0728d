/*
 * Request to add the wx account targetId as a friend in one direction only, where validate
 * requires that id.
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
 * Description: 单向添加好友
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class AddUnilateralFriendReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -4383981814209620520L;
    /**
     * 对方微信id
     */
    String targetId;


    /**
     * A null, empty or whitespace-only targetId throws IllegalArgumentException before BaseRequest
     * is consulted, so super.validate() runs only for a non-blank id.
     */
    @Override
    public boolean validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(targetId), "targetId can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(targetId);
    }
}
