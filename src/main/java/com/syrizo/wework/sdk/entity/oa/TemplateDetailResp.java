/*
 * Response for a template lookup that adds localized template names and the control layout to the
 * inherited ErrorCode fields.
 */
package com.syrizo.wework.sdk.entity.oa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * callSuper makes equals and hashCode include the ErrorCode fields as well.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class TemplateDetailResp extends ErrorCode {
    @JsonProperty("template_names")
    private List<TextLang> templateNames;
    @JsonProperty("template_content")
    private TemplateContent templateContent;
}
