/*
 * Declares how encryption config entries are managed, each keyed by a version string: add, update,
 * delete and query by version.
 */
package com.syrizo.wework.app.service;

import com.syrizo.wework.app.dto.request.AppEncrytionRequest;
import com.syrizo.wework.dal.app.entity.AppEncryptionConfig;

import java.util.List;

public interface AppEncryptionService {

    void addEncryptionConfig(AppEncrytionRequest appEncrytionRequest);

    void updateEncryptionConfig(AppEncrytionRequest appEncrytionRequest);

    void deleteEncryptionConfig(String version);

    List<AppEncryptionConfig> queryEncryptionConfig(String version);
}
