/*
 * Maps one biz_menu row: a menu opened to a single merchant (bizId), tied to its parent through
 * pCode rather than a parent id. permissionControl marks menus under permission checks, and
 * isDeleted soft-deletes the row alongside the creator, updater and time columns.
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
 * 商户开通的菜单（biz_menu 表）
 */
@Data
@Table(name = "biz_menu")
public class BizMenu implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    /** 菜单编码 */
    private String code;

    /** 父菜单编码 */
    private String pCode;

    /** 菜单名称 */
    private String name;

    /** 是否受权限控制：1 是 */
    private Integer permissionControl;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
