/*
 * Response of the contact statistics call: the behavior_data array becomes behaviorDatas, one
 * BehaviorData entry per day, plus errcode and errmsg.
 */
package com.syrizo.wework.sdk.entity.external.statistic;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class UserBehaviorData extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("behavior_data")
    private List<BehaviorData> behaviorDatas;
}
