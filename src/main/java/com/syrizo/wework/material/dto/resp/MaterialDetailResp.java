/*
 * Lombok data holder for a material's detail: the groups it belongs to and its material list,
 * which for an SOP holds the children.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 素材详情：所在分组与素材（SOP 为其子素材）
 */
@Data
public class MaterialDetailResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private List<SimpleMaterialGroupDto> groups;

    private List<SimpleMaterialRespDto> materials;
}
