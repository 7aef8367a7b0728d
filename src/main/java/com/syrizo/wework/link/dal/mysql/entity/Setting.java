/*
 * Row of the shared setting table: a named parameter value per business id, with module,
 * description, audit fields and a soft-delete flag.
 */
package com.syrizo.wework.link.dal.mysql.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 业务配置（与管理端共用 setting 表，UNIQUE(biz_id, param_name)）
 */
@Data
@Table(name = "setting")
public class Setting implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY generation the database assigns the id on insert, so it is null on a new
     * object until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String paramName;

    private String paramValue;

    private String description;

    private String module;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
