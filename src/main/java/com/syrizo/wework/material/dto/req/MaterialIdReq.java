/*
 * Request naming one material by id.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * 素材 id
 */
@Data
public class MaterialIdReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /**
     * A null id throws IllegalArgumentException with the message shown.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(id), "素材id不能为空");
    }
}
