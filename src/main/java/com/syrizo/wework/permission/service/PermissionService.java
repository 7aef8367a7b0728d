/*
 * Declares two permission operations: refresh a permission table, and list permission groups as
 * response DTOs.
 */
package com.syrizo.wework.permission.service;

import com.syrizo.wework.permission.dto.response.PermissionGroupRespDto;

import java.util.List;

public interface PermissionService {

    void updateTable();

    List<PermissionGroupRespDto> getAllPermissions();
}
