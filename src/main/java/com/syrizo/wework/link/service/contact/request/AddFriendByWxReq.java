/*
 * Request adding wxId and applyContent to BaseRequest's fields; Lombok generates accessors, and
 * toString also prints the inherited fields.
 */
package com.syrizo.wework.link.service.contact.request;

import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class AddFriendByWxReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -5925144806442864634L;
    String wxId;
    String applyContent;
}
