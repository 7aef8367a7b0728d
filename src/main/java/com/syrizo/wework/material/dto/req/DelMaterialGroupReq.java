/*
 * Request to delete a material group by its id.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * 删除素材分组
 */
@Data
public class DelMaterialGroupReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * Throws IllegalArgumentException when id is null; no other check on the value.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(id), "分组id不能为空");
    }
}
