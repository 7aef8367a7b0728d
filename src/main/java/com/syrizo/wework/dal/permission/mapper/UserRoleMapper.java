package com.syrizo.wework.dal.permission.mapper;

import com.syrizo.wework.dal.permission.entity.UserRole;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 员工角色 DAO
 */
public interface UserRoleMapper extends Mapper<UserRole> {

    /**
     * 员工在某角色下管理的部门 id（未删除、非空）。
     */
    Set<Long> queryManageNodeIds(@Param("bizId") Long bizId, @Param("roleId") Long roleId, @Param("userId") Long userId);

    /**
     * 这些员工未删除的角色行；userIds 为空时返回空列表。
     */
    List<UserRole> selectByUserIds(@Param("userIds") List<Long> userIds);

    /**
     * 物理删除员工的全部角色行（重新设置角色前调用）。
     */
    int deleteByUserId(@Param("userId") Long userId);

    /**
     * 多行插入（不回填 id）。
     */
    int insertBatch(@Param("list") List<UserRole> list);

    /**
     * 管理这些部门之一的员工 id（未删除的角色行）；nodeIds 为空时返回空集合。
     */
    Set<Long> queryManagerUserIds(@Param("bizId") Long bizId, @Param("nodeIds") Set<Long> nodeIds);
}
