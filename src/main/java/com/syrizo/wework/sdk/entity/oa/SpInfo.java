/*
 * Summarizes one approval request: number, name, status, template, apply time and applicant, plus
 * its per-step records, bound by Jackson from snake_case keys.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class SpInfo {
    @JsonProperty("sp_no")
    private String spNo;
    @JsonProperty("sp_name")
    private String spName;
    @JsonProperty("sp_status")
    private Integer spStatus;
    @JsonProperty("template_id")
    private String templateId;
    @JsonProperty("apply_time")
    private Integer applyTime;
    private Applyer applyer;
    /**
     * The JSON key is singular, sp_record, even though it holds a list.
     */
    @JsonProperty("sp_record")
    private List<SpRecord> spRecords;
}
