/*
 * Maps one operate_log row: a user action tagged by module and page, with a numeric type, a
 * free-text comment and the acting user in createBy. OperateLogMapper reads createBy and
 * createTime to find each user's latest login.
 */
package com.syrizo.wework.dal.operatelog.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 用户操作日志（operate_log 表）
 */
@Data
@Table(name = "operate_log")
public class OperateLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY means the database assigns id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 模块 */
    private String module;

    /** 页面 */
    private String page;

    /** 操作类型，OperateLogTypeEnum 的值：1 登录, 2 新增, 3 修改 */
    private Byte type;

    /** 操作说明 */
    private String comment;

    /** 操作人 */
    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
