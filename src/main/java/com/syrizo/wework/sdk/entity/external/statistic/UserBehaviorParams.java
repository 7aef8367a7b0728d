/*
 * Query body for contact statistics: userid holds member ids and partyid department ids, both as
 * lists, with start and end times as Long values; the class itself holds no checks.
 */
package com.syrizo.wework.sdk.entity.external.statistic;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 成员 userid 与部门 partyid 至少填一个; 时间为秒, 跨度不超过 30 天
 */
@Data
public class UserBehaviorParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> userid;
    private List<Integer> partyid;
    @JsonProperty("start_time")
    private Long startTime;
    @JsonProperty("end_time")
    private Long endTime;
}
