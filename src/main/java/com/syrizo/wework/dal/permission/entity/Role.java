/*
 * Maps a role that belongs to one merchant (bizId), with audit columns and an isDeleted
 * soft-delete flag. Menus attach to it through RoleMenu rows, and staff through UserRole rows.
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
 * 角色（role 表）
 */
@Data
@Table(name = "role")
public class Role implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * RoleMapper.selectInitialRoleId searches by this column together with isSystem.
     */
    private Long bizId;

    /** 角色名称 */
    private String name;

    /** 备注 */
    private String remark;

    /** 是否系统初始角色：1 是（商户最高管理员） */
    private Integer isSystem;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
