/*
 * Request to add a material group, holding only the new group's name.
 */
package com.syrizo.wework.material.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 新增素材分组
 */
@Data
public class AddMaterialGroupReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Throws IllegalArgumentException when the name is null, empty or only whitespace.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "分组名不能为空");
    }
}
