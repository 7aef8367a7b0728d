/*
 * Request to send a file by URL with an optional title, adding its own check to the common send
 * validation.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendFileReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = 6164302185913245761L;

    String fileUrl;

    String title;

    @Override
    public boolean validate() {
        // An empty or null fileUrl throws IllegalArgumentException before the base checks run;
        // title is never checked.
        Preconditions.checkArgument(StringUtils.isNotEmpty(fileUrl), "fileUrl can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(fileUrl);
    }
}
