/*
 * Maps one wework account to a row, scoped by bizId and corpId, holding its profile, the bound
 * staff id and the bound personal WeChat id. The IDENTITY id is assigned by the database.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信账号（wework_account 表）
 */
@Data
@Table(name = "wework_account")
public class WeworkAccount implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 企业微信号 */
    private String weworkId;

    private String nickname;

    private String avatar;

    private String alias;

    private String corpId;

    private Long bizId;

    /** 绑定的员工id，未绑定为空 */
    private Long userId;

    /** 绑定的个人微信号 */
    private String wechatId;
}
