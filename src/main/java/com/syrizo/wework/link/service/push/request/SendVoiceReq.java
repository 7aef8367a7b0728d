/*
 * Voice push request that carries a URL and a duration; validate throws if either field is
 * invalid, and only then runs the superclass checks.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendVoiceReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = 1831579999672298152L;

    String voiceUrl;

    /**
     * An int defaults to 0, so a request that never sets voiceTime fails the check below; negative
     * values fail too.
     */
    int voiceTime;


    @Override
    public boolean validate(){
        Preconditions.checkArgument(StringUtils.isNotEmpty(voiceUrl), "voiceUrl can not be null or empty");
        Preconditions.checkArgument(voiceTime>0, "voiceTime should >0");
        return super.validate() && StringUtils.isNotEmpty(voiceUrl) && voiceTime>0;
    }
}
