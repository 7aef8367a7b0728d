/*
 * Data access for the role table. On top of generic tk.mybatis CRUD, it finds a merchant's initial
 * role and filters roles with RoleQueryParams. It also turns role ids into a name map by wrapping
 * the row query selectIdAndNameRows.
 */
package com.syrizo.wework.dal.permission.mapper;

import com.syrizo.wework.dal.permission.dto.RoleQueryParams;
import com.syrizo.wework.dal.permission.entity.Role;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 角色 DAO
 */
public interface RoleMapper extends Mapper<Role> {

    /**
     * 商户的初始角色（is_system = 1，最早的一个）；没有时返回 null。
     */
    Long selectInitialRoleId(@Param("bizId") Long bizId);

    /**
     * 按条件查询未删除的角色，按 id 升序。
     */
    List<Role> queryList(RoleQueryParams params);

    /**
     * 角色 id 到名称；ids 为空时返回空 Map。
     */
    default Map<Long, String> selectIdAndNameByIds(List<Long> ids) {
        Map<Long, String> result = new HashMap<>();
        // Returns before querying, so selectIdAndNameRows is never called with a null or empty
        // list.
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        for (Role role : selectIdAndNameRows(ids)) {
            // Rows with the same id overwrite each other, so the map holds one name per id.
            result.put(role.getId(), role.getName());
        }
        return result;
    }

    /**
     * 按 id 查询角色，每行只有 id 和 name。
     */
    List<Role> selectIdAndNameRows(@Param("ids") Collection<Long> ids);
}
