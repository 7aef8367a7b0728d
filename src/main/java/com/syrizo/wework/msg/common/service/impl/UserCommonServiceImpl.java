/*
 * Looks up users by ID through the user-center UcUserService, logging the requested IDs and
 * skipping the remote call when none are given.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.msg.common.service.UserCommonService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserCommonServiceImpl implements UserCommonService {
    private static final Logger log = LoggerFactory.getLogger(UserCommonServiceImpl.class);

    @Autowired
    private UcUserService ucUserService;

    @Override
    public List<UserRespDto> queryUserByIds(Collection<Long> userIds) {
        log.info("queryUserByIds,userIds:{}", userIds);
        // Null or empty input returns an immutable empty list, so callers must not add to it;
        // otherwise the service's list is returned as it is.
        if (CollectionUtils.isEmpty(userIds)) {
            return Collections.emptyList();
        }
        return ucUserService.getUsersByIds(userIds);
    }
}
