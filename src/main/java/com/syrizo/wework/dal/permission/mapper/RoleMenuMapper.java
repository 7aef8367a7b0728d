package com.syrizo.wework.dal.permission.mapper;

import com.syrizo.wework.dal.permission.entity.RoleMenu;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 角色菜单 DAO
 */
public interface RoleMenuMapper extends Mapper<RoleMenu> {

    /**
     * 多行插入（不回填 id）。
     */
    int batchInsert(@Param("list") List<RoleMenu> list);

    /**
     * 逻辑删除角色的这些菜单。
     */
    int batchUpdateDelStatus(@Param("menuCodes") Set<String> menuCodes, @Param("roleId") Long roleId,
                             @Param("updateBy") Long updateBy);

    /**
     * 角色在商户下未删除的菜单编码（去重）。
     */
    List<String> queryMenuCodesByRoleIdAndBizId(@Param("roleId") Long roleId, @Param("bizId") Long bizId);

    /**
     * 角色未删除的菜单编码（去重）。
     */
    List<String> getMenuCodesByRoleId(@Param("roleId") Long roleId);

    /**
     * 角色在商户下未删除的、编码匹配 LIKE 模式 codePattern 的菜单编码（去重）。
     */
    List<String> queryRoleMenuPermissionCodes(@Param("bizId") Long bizId, @Param("roleId") Long roleId,
                                              @Param("codePattern") String codePattern);
}
