package com.syrizo.wework.permission.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 权限分组：一个菜单及其下的权限编码。
 * Same fields as system's MenuPermissionReqDto, the request side of a menu's permission codes.
 */
@Data
public class PermissionGroupRespDto implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6329574128840951207L;

    /**
     * 菜单名
     */
    private String name;

    /**
     * 菜单编码
     */
    private String menuCode;

    /**
     * 权限编码集合
     */
    private List<String> permissionCodes;
}
