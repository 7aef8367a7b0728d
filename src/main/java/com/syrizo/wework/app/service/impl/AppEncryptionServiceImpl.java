/*
 * Stores and reads encryption config rows through AppEncryptionConfigMapper, keyed by version. Add
 * and update both reject a null request and call the request's validate before touching the
 * mapper. Update finds its row through queryEncryptionConfig, so it follows that method's rules.
 * Delete and query reject a blank version with IllegalArgumentException from Preconditions.
 */
package com.syrizo.wework.app.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.wework.app.dto.request.AppEncrytionRequest;
import com.syrizo.wework.app.service.AppEncryptionService;
import com.syrizo.wework.dal.app.entity.AppEncryptionConfig;
import com.syrizo.wework.dal.app.mapper.AppEncryptionConfigMapper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppEncryptionServiceImpl implements AppEncryptionService {

    @Autowired
    private AppEncryptionConfigMapper appEncryptionConfigMapper;


    @Override
    public void addEncryptionConfig(AppEncrytionRequest appEncrytionRequest) {
        Preconditions.checkArgument(appEncrytionRequest != null);
        appEncrytionRequest.validate();
        AppEncryptionConfig entity = new AppEncryptionConfig();
        entity.setVersion(appEncrytionRequest.getVersion());
        entity.setConfig(appEncrytionRequest.getConfig());
        appEncryptionConfigMapper.insertSelective(entity);
    }

    @Override
    public void updateEncryptionConfig(AppEncrytionRequest appEncrytionRequest) {
        Preconditions.checkArgument(appEncrytionRequest != null);
        appEncrytionRequest.validate();
        // Looking the row up through queryEncryptionConfig means a blank version already fails
        // there. An empty result is turned into IllegalArgumentException just below.
        List<AppEncryptionConfig> appEncryptionConfigs = queryEncryptionConfig(appEncrytionRequest.getVersion());
        if (appEncryptionConfigs == null || appEncryptionConfigs.size() == 0) {
            throw new IllegalArgumentException("Invalid version " + appEncrytionRequest.getVersion());
        } else {
            // Only the first match is changed; if several rows share the version, the others keep
            // their old config. The fetched row carries its primary key, which
            // updateByPrimaryKeySelective needs to target it.
            AppEncryptionConfig appEncryptionConfig = appEncryptionConfigs.get(0);
            appEncryptionConfig.setConfig(appEncrytionRequest.getConfig());
            appEncryptionConfigMapper.updateByPrimaryKeySelective(appEncryptionConfig);
        }
    }

    @Override
    public void deleteEncryptionConfig(String version) {
        Preconditions.checkArgument(StringUtils.isNotBlank(version));
        // The condition entity carries only the version, so the version alone is the match
        // criterion passed to the mapper's delete.
        AppEncryptionConfig condition = new AppEncryptionConfig();
        condition.setVersion(version);
        appEncryptionConfigMapper.delete(condition);
    }

    @Override
    public List<AppEncryptionConfig> queryEncryptionConfig(String version) {
        Preconditions.checkArgument(StringUtils.isNotBlank(version));
        // The comparison ignores case, so "ALL" and "All" also return every row. Any other text is
        // matched as an exact version.
        if (version.equalsIgnoreCase("all")) {
            return appEncryptionConfigMapper.selectAll();
        } else {
            AppEncryptionConfig condition = new AppEncryptionConfig();
            condition.setVersion(version);
            return appEncryptionConfigMapper.select(condition);
        }

    }
}
