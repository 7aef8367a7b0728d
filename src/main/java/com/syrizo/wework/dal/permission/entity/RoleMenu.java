/*
 * Links one role to one menu code, one row per pair. bizId is carried on the row as well, and
 * RoleMenuMapper's queries filter on roleId, bizId and isDeleted.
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
 * 角色拥有的菜单（role_menu 表）
 */
@Data
@Table(name = "role_menu")
public class RoleMenu implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Refers to Role.id; the menu side is linked by code, not by a menu id.
     */
    private Long roleId;

    /** 菜单编码 */
    private String menuCode;

    private Long bizId;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
