/*
 * Request to send a link card; only url is required, while the icon, title and description may be
 * empty.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class SendLinkCardReq extends BaseSendReq implements Serializable {
    private static final long serialVersionUID = -846115360914853236L;

    String iconUrl;

    String url;

    String title;

    String desc;

    @Override
    public boolean validate() {
        // An empty or null url throws IllegalArgumentException before the common send validation
        // is reached.
        Preconditions.checkArgument(StringUtils.isNotEmpty(url), "url can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(url);
    }
}
