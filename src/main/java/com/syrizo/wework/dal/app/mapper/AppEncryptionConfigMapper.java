package com.syrizo.wework.dal.app.mapper;

import com.syrizo.wework.dal.app.entity.AppEncryptionConfig;

import tk.mybatis.mapper.common.Mapper;

/**
 * 应用加密配置 DAO
 */
public interface AppEncryptionConfigMapper extends Mapper<AppEncryptionConfig> {
}
