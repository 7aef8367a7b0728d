/*
 * Declares a batch lookup that returns user records for a collection of user IDs.
 */
package com.syrizo.wework.msg.common.service;

import com.syrizo.user.center.api.dto.resp.UserRespDto;

import java.util.Collection;
import java.util.List;

public interface UserCommonService {
    /**
     * 根据userId查询用户
     *
     *
     * @param userIds
     * @return
     */
    List<UserRespDto> queryUserByIds(Collection<Long> userIds);
}
