/*
 * Request for sending a person card, which adds a wwId to the base request fields and requires it
 * in validation.
 */
package com.syrizo.wework.link.service.push.request;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendPersonCardReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = 1285877292502682548L;
    private String wwId;

    @Override
    public boolean validate() {
        // Short-circuits on the parent check first; isNotEmpty rejects null and "" but accepts a
        // whitespace-only wwId.
        return super.validate() && StringUtils.isNotEmpty(wwId);
    }
}
