/*
 * Response returning a material's template_id as a string next to errcode and errmsg;
 * UpdateMaterialParams sends the same template_id key.
 */
package com.syrizo.wework.sdk.entity.external.joinGroupMaterial;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class MaterialConfigResult extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("template_id")
    private String templateId;
}
