/*
 * Request to change a contact's remark and description; contactId is the only required field.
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
 * 更改客户备注和描述
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class ModifyContactRemarkAndDescReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 7581846229146015907L;

    String contactId;

    String remark;

    String desc;

    @Override
    public boolean validate() {
        // A blank contactId throws IllegalArgumentException instead of returning false; remark and
        // desc may be null or empty, and the rest depends on the base class.
        Preconditions.checkArgument(StringUtils.isNotBlank(contactId), "contactId can not be null or empty");
        return super.validate();
    }
}
