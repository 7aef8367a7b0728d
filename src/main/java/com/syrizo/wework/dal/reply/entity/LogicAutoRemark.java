/*
 * Stores one wework account's new-friend auto-remark: an on, off or unset flag and a template, per
 * merchant and corp, with audit columns.
 */
package com.syrizo.wework.dal.reply.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微号的新好友自动备注（logic_auto_remark 表）
 */
@Data
@Table(name = "logic_auto_remark")
public class LogicAutoRemark implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * selectByWeworkId returns only the newest row for an account, so any older rows for the same
     * account are not read there.
     */
    private String weworkId;

    /** 0 不启用, 1 启用, 空为未设置 */
    private Integer isEnabled;

    /** 备注模板，可含 ${content} ${date} ${nickname} */
    private String format;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
