/*
 * One stat entry: stat_time as a Long and new_contact_cnt as an Integer, mapped to camelCase
 * fields by Jackson.
 */
package com.syrizo.wework.sdk.entity.external.statistic;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 一天的联系客户统计
 */
@Data
public class BehaviorData implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("stat_time")
    private Long statTime;
    /** 新增客户数 */
    @JsonProperty("new_contact_cnt")
    private Integer newContactCnt;
}
