/*
 * Holds the ids of requests to cancel, and its validation rejects an empty id list before the
 * inherited BaseRequest checks run.
 */
package com.syrizo.wework.link.service.operate.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class CancelTaskReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 4705323803373439481L;
    List<String> requestIds;

    @Override
    public boolean validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.requestIds), "requestIds can not be null or empty");
        // The empty-list check has already thrown on failure, so the result here depends only on
        // super.validate().
        return super.validate()
                && CollectionUtils.isNotEmpty(this.requestIds)
                ;
    }
}
