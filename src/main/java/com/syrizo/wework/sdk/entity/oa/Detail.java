/*
 * One approver's entry within an approval step, holding the approver, their remark, a status code
 * and the value read from JSON key sptime.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class Detail {
    private Approver approver;
    private String speech;
    @JsonProperty("sp_status")
    private Integer spStatus;
    @JsonProperty("sptime")
    private Integer spTime;
}
