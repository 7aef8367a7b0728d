/*
 * Request to rename a material group, identified by id.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 修改素材分组名
 */
@Data
public class ModMaterialGroupReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    /**
     * The id is checked first, then the name, which must not be blank; either failure throws
     * IllegalArgumentException.
     */
    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(id), "分组id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "分组名不能为空");
    }
}
