/*
 * Selects rule data for a set of wework accounts under one business and operation type.
 */
package com.syrizo.wework.link.service.operate.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.enums.OpType;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class WeworkRuleDataReq implements Serializable {
    private static final long serialVersionUID = 5032564578390051272L;
    Set<String> weworkIds;
    Long bizId;
    OpType opType;

    /**
     * Each check throws IllegalArgumentException on failure and nothing is returned, so a call
     * that completes means all three fields are present.
     */
    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId is null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "weworkIds is null or empty");
        Preconditions.checkArgument(opType != null, "opType is null");
    }
}
