/*
 * Assigns a role to a staff user within a merchant, optionally scoped to one managed department
 * (manageNodeId). A role that manages several departments takes several rows with the same userId
 * and roleId.
 */
package com.syrizo.wework.dal.permission.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 员工角色及其管理部门（user_role 表，一个角色管理多个部门时一部门一行）
 */
@Data
@Table(name = "user_role")
public class UserRole implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long userId;

    /**
     * Refers to Role.id.
     */
    private Long roleId;

    private Long bizId;

    /** 管理的部门（组织节点）id，可为空 */
    private Long manageNodeId;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
