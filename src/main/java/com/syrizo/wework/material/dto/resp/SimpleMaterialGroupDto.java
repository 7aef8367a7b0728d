/*
 * Lombok data holder for a material group's id and name, where -1 stands for the ungrouped bucket.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * 素材分组（-1 未分组）
 */
@Data
public class SimpleMaterialGroupDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;
}
