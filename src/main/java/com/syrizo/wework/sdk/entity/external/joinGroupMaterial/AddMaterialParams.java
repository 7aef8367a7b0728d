/*
 * Request body reusing the nested Text, Image and Link types from MaterialInfo, so request and
 * reply share one JSON shape, plus the agentid.
 */
package com.syrizo.wework.sdk.entity.external.joinGroupMaterial;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 添加入群欢迎语素材; 文本与附件不能都为空
 */
@Data
public class AddMaterialParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private MaterialInfo.Text text;
    private MaterialInfo.Image image;
    private MaterialInfo.Link link;
    @JsonProperty("agentid")
    private Integer agentId;
}
