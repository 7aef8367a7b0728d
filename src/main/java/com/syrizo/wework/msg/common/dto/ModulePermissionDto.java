/*
 * Lombok data holder for a feature module's id.
 */
package com.syrizo.wework.msg.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 功能模块（其菜单编码以模块 id 开头）
 */
@Data
public class ModulePermissionDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
}
