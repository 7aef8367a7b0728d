/*
 * One step of an approval flow, holding a status code, the approverattr integer and each
 * approver's Detail.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class SpRecord {
    @JsonProperty("sp_status")
    private Integer spStatus;
    @JsonProperty("approverattr")
    private Integer approverAttr;
    private List<Detail> details;
}
