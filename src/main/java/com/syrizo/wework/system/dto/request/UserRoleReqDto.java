/*
 * Request for a user's roles: validate checks it, then to expands it into UserRole records, one
 * per role and managed node. validate should run before to, because to calls getManageNodeIdSet on
 * each entry and assumes no entry is null. A null or empty roles list gives an empty result list.
 */
package com.syrizo.wework.system.dto.request;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.wework.dal.permission.entity.UserRole;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @Description 用户角色请求dto：设置用户的角色（及每个角色的管理节点），或查询用户的角色
 */
@Data
public class UserRoleReqDto implements Serializable {

    private static final long serialVersionUID = -3847106926613318846L;

    /**
     * 用户id
     */
    private Long userId;

    /**
     * 角色及其管理节点；为空表示清除该用户的全部角色
     */
    private List<RoleNodeDto> roles;

    @Data
    public static class RoleNodeDto implements Serializable {

        private static final long serialVersionUID = 5911834766123021470L;

        /**
         * 角色id
         */
        private Long roleId;

        /**
         * 管理节点id集合，可为空
         */
        private Set<Long> manageNodeIdSet;
    }

    /**
     * userId is required; each role entry must carry a roleId.
     */
    public void validate() {
        // Preconditions.checkArgument throws IllegalArgumentException with the given message when
        // userId is null.
        Preconditions.checkArgument(Objects.nonNull(userId), "用户id不能为空");
        // Null or empty roles skip the per-entry check and pass validation.
        if (CollectionUtils.isNotEmpty(roles)) {
            // A null entry and a null roleId fail the same check, so both give the same role
            // message.
            roles.forEach(role -> Preconditions.checkArgument(Objects.nonNull(role) && Objects.nonNull(role.getRoleId()), "角色id不能为空"));
        }
    }

    /**
     * 转成用户角色记录：每个角色的每个管理节点一条；没有管理节点的角色一条，manageNodeId 为 null。
     *
     * @param opId  操作人
     * @param bizId 商户
     */
    public List<UserRole> to(Long opId, Long bizId) {
        List<UserRole> list = Lists.newArrayList();
        // Returns the empty mutable list before a timestamp is taken.
        if (CollectionUtils.isEmpty(roles)) {
            return list;
        }
        // One Date is shared by all records, so every row built in one call gets identical create
        // and update times.
        Date now = new Date();
        for (RoleNodeDto role : roles) {
            if (CollectionUtils.isEmpty(role.getManageNodeIdSet())) {
                list.add(build(role.getRoleId(), null, opId, bizId, now));
            } else {
                // Example: role 7 with nodes {3, 5} yields two records, (7, 3) and (7, 5); a role
                // with a null or empty set yields one record with a null node. Order follows the
                // Set's iteration.
                for (Long nodeId : role.getManageNodeIdSet()) {
                    list.add(build(role.getRoleId(), nodeId, opId, bizId, now));
                }
            }
        }
        return list;
    }

    /**
     * Fills one record with this request's userId, the same opId as both creator and updater, and
     * isDeleted set to 0.
     */
    private UserRole build(Long roleId, Long manageNodeId, Long opId, Long bizId, Date now) {
        UserRole userRole = new UserRole();
        userRole.setUserId(userId);
        userRole.setRoleId(roleId);
        userRole.setBizId(bizId);
        userRole.setManageNodeId(manageNodeId);
        userRole.setCreateBy(opId);
        userRole.setUpdateBy(opId);
        userRole.setCreateTime(now);
        userRole.setUpdateTime(now);
        userRole.setIsDeleted(0);
        return userRole;
    }
}
