/*
 * Request payload naming a menu and the permission codes attached to it, with validate checking
 * all three fields before use.
 */
package com.syrizo.wework.system.dto.request;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class MenuPermissionReqDto {

    private String name;

    private String menuCode;

    private List<String> permissionCodes;

    /**
     * Throws IllegalArgumentException with the matching message at the first failing check; a
     * whitespace-only name or code is rejected too, as is a null or empty code list.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(name), "菜单名不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(menuCode), "菜单编码不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(permissionCodes), "权限编码集合不能为空");
    }

}
