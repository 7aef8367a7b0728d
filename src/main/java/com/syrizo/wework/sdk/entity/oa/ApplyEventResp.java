/*
 * Adds the approval number, read from the JSON key sp_no, to the fields inherited from ErrorCode.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;

@Data
public class ApplyEventResp extends ErrorCode {
    @JsonProperty("sp_no")
    private String spNo;
}
