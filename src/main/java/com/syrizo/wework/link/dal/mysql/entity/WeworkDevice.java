/*
 * Persistent record of a terminal device: its imei, login token, model and OS version, plus the
 * account currently logged in and its business and corp ids.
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
 * 企业微信终端（安卓手机）
 */
@Data
@Table(name = "wework_device")
public class WeworkDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With IDENTITY generation the database assigns the id on insert, so it stays null on a new
     * object until the row is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 当前登录的企微号，未绑定时为空 */
    private String weworkId;

    /** 设备唯一标识 */
    private String imei;

    /** 设备登录 token */
    private String token;

    private String model;

    private String osVersion;

    private Long bizId;

    private String corpId;

    private Date createTime;

    private Date updateTime;
}
