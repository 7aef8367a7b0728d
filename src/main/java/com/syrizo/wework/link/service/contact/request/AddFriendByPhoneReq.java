/*
 * Request to add a friend by phone number with an application message, where validate requires
 * both values to be non-blank.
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
 * Description: 添加好友
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class AddFriendByPhoneReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 3187010543338267285L;
    /**
     * 申请的手机号
     */
    String phoneNum;
    /**
     * 申请内容
     */
    String applyContent;

    /**
     * A blank value throws IllegalArgumentException, with phoneNum checked first, so the
     * isNotEmpty terms are always true when reached and the result equals super.validate().
     */
    @Override
    public boolean validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(phoneNum), "phoneNum can not be null or empty");
        Preconditions.checkArgument(StringUtils.isNotBlank(applyContent), "applyContent can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(phoneNum) && StringUtils.isNotEmpty(applyContent);
    }
}
