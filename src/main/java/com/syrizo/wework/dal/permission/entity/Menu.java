/*
 * Maps one row of the menu dictionary. Menus form a tree through code and pCode rather than ids
 * and, unlike BizMenu, carry no merchant, audit or soft-delete columns.
 */
package com.syrizo.wework.dal.permission.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 菜单（menu 表，全部子系统菜单的字典）
 */
@Data
@Table(name = "menu")
public class Menu implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 菜单编码 */
    private String code;

    /** 父菜单编码 */
    private String pCode;

    /** 菜单名称 */
    private String name;
}
