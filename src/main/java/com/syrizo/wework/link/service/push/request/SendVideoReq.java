/*
 * Video push request that adds videoUrl to the inherited send fields; validate checks it before
 * running the superclass checks.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendVideoReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = 1635608699318860870L;

    private String videoUrl;

    @Override
    public boolean validate(){
        // A null or empty videoUrl throws here before super.validate() runs, so the boolean result
        // reflects only the superclass check.
        Preconditions.checkArgument(StringUtils.isNotEmpty(videoUrl), "videoUrl can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(videoUrl);
    }
}
