/*
 * Edit request: inherits text, image, link and agentid from AddMaterialParams and adds
 * template_id; equals and hashCode also cover the parent's fields.
 */
package com.syrizo.wework.sdk.entity.external.joinGroupMaterial;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 编辑入群欢迎语素材; 为 null 的项不修改
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class UpdateMaterialParams extends AddMaterialParams {
    private static final long serialVersionUID = 1L;
    @JsonProperty("template_id")
    private String templateId;
}
