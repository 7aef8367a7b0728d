/*
 * Maps rows of the encryption config table through tk.mybatis. Because @Id uses IDENTITY, the
 * database generates id on insert and the value is written back to the entity.
 */
package com.syrizo.wework.dal.app.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 应用加密配置（app_encryption_config 表），按版本号存放
 */
@Data
@Table(name = "app_encryption_config")
public class AppEncryptionConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String version;

    private String config;
}
