package com.syrizo.wework.dal.setting.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户业务参数（setting 表，与 009 link.dal.mysql 共用，UNIQUE(biz_id, param_name)）
 */
@Data
@Table(name = "setting")
public class Setting implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    /** 参数名，SystemParamName 的 key */
    private String paramName;

    private String paramValue;

    /** 参数说明 */
    private String description;

    /** 模块 */
    private String module;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
