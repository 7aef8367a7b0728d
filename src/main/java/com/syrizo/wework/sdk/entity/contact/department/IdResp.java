/*
 * Response carrying a single integer id next to the inherited errcode and errmsg.
 */
package com.syrizo.wework.sdk.entity.contact.department;

import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class IdResp extends ErrorCode {
    private static final long serialVersionUID = 1L;
    private Integer id;
}
