/*
 * A push item that mentions members by their ids, with accompanying text.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;

@Data
@ToString(callSuper = true)
public class SendAtReq extends BaseSendReq {
    private static final long serialVersionUID = -5472114675486023192L;
    List<String> atIds;
    String textContent;

    @Override
    public boolean validate() {
        // The atIds check runs before the inherited targetId check, so an item missing both
        // reports atIds.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(atIds), "atIds can not be null or empty");
        return super.validate() && CollectionUtils.isNotEmpty(atIds);
    }
}
