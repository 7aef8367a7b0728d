/*
 * Image push request that adds imgUrl to the inherited send fields; validate checks it before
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
public class SendImgReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = -2399331067480885869L;

    String imgUrl;

    @Override
    public boolean validate(){
        // A null or empty value throws IllegalArgumentException here, so validate returns false
        // only when super.validate() does.
        Preconditions.checkArgument(StringUtils.isNotEmpty(imgUrl), "imgUrl can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(imgUrl);
    }
}
