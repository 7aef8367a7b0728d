/*
 * Works out which departments and users the logged-in user manages, starting from LoginUtils'
 * current user. getManageNodeIds reads the nodes assigned to the user's current role from
 * UserRoleMapper and adds the descendant node IDs that UcOrgService returns. getManageUserIds
 * builds on that result: it adds the users in those nodes, plus the user themselves.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.google.common.collect.Sets;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.permission.mapper.UserRoleMapper;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserRoleCommonServiceImpl implements UserRoleCommonService {
    private static final Logger log = LoggerFactory.getLogger(UserRoleCommonServiceImpl.class);
    @Autowired
    private UserRoleMapper userRoleMapper;
    @Autowired
    private UcUserService ucUserService;
    @Autowired
    private UcOrgService ucOrgService;

    @Override
    public Set<Long> getManageNodeIds() {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        // A missing current user, user ID or current role gives an immutable empty set, and no
        // query runs.
        if (Objects.isNull(currentUserInfo)) {
            return Collections.emptySet();
        }

        if (Objects.isNull(currentUserInfo.getId()) || Objects.isNull(currentUserInfo.getCurRole())) {
            return Collections.emptySet();
        }
        // Nodes are looked up by biz ID, current role ID and user ID, so only the nodes of the
        // active role count.
        Set<Long> manageNodeIds = userRoleMapper.queryManageNodeIds(currentUserInfo.getBizId(),
                currentUserInfo.getCurRole().getRoleId(), currentUserInfo.getId());

        if (CollectionUtils.isEmpty(manageNodeIds)) return Collections.emptySet();

        // 管理部门包括子孙部门
        Set<Long> nodeIds = Sets.newHashSet();
        nodeIds.addAll(manageNodeIds);
        // For example, a directly managed node 10 with descendants 11 and 12 gives {10, 11, 12};
        // the set removes overlaps when one managed node lies under another.
        Set<Long> posterityNodeIds = ucOrgService.getPosterityIds(manageNodeIds, currentUserInfo.getBizId());
        if (CollectionUtils.isNotEmpty(posterityNodeIds)) {
            nodeIds.addAll(posterityNodeIds);
        }

        return nodeIds;
    }

    @Override
    public Set<Long> getManageUserIds() {
        // Reads the current user itself through getManageNodeIds before the lines below read it
        // again.
        Set<Long> manageNodeIds = getManageNodeIds();
        // Requires a logged-in user, because the current user's ID is read directly below; that ID
        // is in the result even when the user manages no nodes.
        Set<Long> result = Sets.newHashSet();
        // 添加自己
        result.add(LoginUtils.getCurrentUser().getId());

        if (CollectionUtils.isEmpty(manageNodeIds)) return result;

        // Members of all managed nodes, descendants included, come from a single UcUserService
        // call.
        Set<Long> userIds = ucUserService.queryUserIdsByNodeIds(manageNodeIds);
        if (CollectionUtils.isNotEmpty(userIds)) {
            result.addAll(userIds);
        }
        return result;
    }
}
