/*
 * Spring service for shared WeWork account lookups through WeworkAccountMapper, plus a management
 * check that uses the user-center service as well. Bindings are grouped per user, list and
 * business lookups go straight to the mapper, and unbinding is handed to the mapper's clearUserId.
 * The permission check widens the caller to every user under the caller's managed nodes. It then
 * asks whether the given account is bound to any of them.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.service.WeworkCommonService;
import com.syrizo.wework.wework.dto.response.account.WeworkAccountRespDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import tk.mybatis.mapper.entity.Example;

/**
 * 企微账号的公共查询；账号的管理权：绑定的员工是本人或本人管理部门（含子孙部门）下的员工。
 */
@Service
public class WeworkCommonServiceImpl implements WeworkCommonService {

    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Autowired
    private UcUserService ucUserService;

    /**
     * Groups undeleted accounts bound to the given users by bind user id; users with no bound
     * account get no key, so callers must handle a missing entry. Example: ids {7, 9} where only 7
     * has accounts A and B give {7: [A, B]}.
     */
    @Override
    public Map<Long, List<WeworkAccountRespDto>> getBindingWeworkAccountByUserIds(Collection<Long> userIds) {
        Map<Long, List<WeworkAccountRespDto>> result = new HashMap<>();
        // Null or empty input returns an empty map without querying.
        if (CollectionUtils.isEmpty(userIds)) {
            return result;
        }
        Example example = new Example(WeworkAccount.class);
        example.createCriteria().andIn("userId", userIds).andCondition("is_deleted = 0");
        for (WeworkAccount account : weworkAccountMapper.selectByExample(example)) {
            WeworkAccountRespDto dto = new WeworkAccountRespDto();
            dto.setWeworkId(account.getWeworkId());
            dto.setWeworkNickname(account.getNickname());
            dto.setBindUserId(account.getUserId());
            // computeIfAbsent creates each user's list the first time that user appears, so
            // accounts are appended in query order.
            result.computeIfAbsent(account.getUserId(), k -> new ArrayList<>()).add(dto);
        }
        return result;
    }

    @Override
    public void unbindingWeworkAccountsByUserId(Long userId) {
        weworkAccountMapper.clearUserId(userId);
    }

    @Override
    public List<WeworkAccount> list(Long bizId, Collection<String> weworkIds) {
        if (CollectionUtils.isEmpty(weworkIds)) {
            return new ArrayList<>();
        }
        return weworkAccountMapper.queryByWeworkIdsAndBizId(weworkIds, bizId);
    }

    @Override
    public Set<String> queryBizAllWeworkIds(Long bizId) {
        return weworkAccountMapper.queryBizWeworkAccount(bizId);
    }

    /**
     * Grants management when the account is bound to the caller or to any user under the caller's
     * nodeIds, as resolved by the user-center service. Example: caller 5 with node 3, whose users
     * are 8 and 9, passes for any account bound to 5, 8 or 9.
     */
    @Override
    public boolean checkWeworkManagePermission(CurrentUserInfo currentUserInfo, String weworkId) {
        // A missing caller, a missing caller id or a blank weworkId is denied at once.
        if (currentUserInfo == null || currentUserInfo.getId() == null || StringUtils.isBlank(weworkId)) {
            return false;
        }
        Set<Long> userIds = new HashSet<>();
        // The caller's own id is always included, so a caller with no nodes still manages their
        // own accounts.
        userIds.add(currentUserInfo.getId());
        if (CollectionUtils.isNotEmpty(currentUserInfo.getNodeIds())) {
            // Node ids are copied into a HashSet, which drops duplicates before the remote call.
            userIds.addAll(ucUserService.queryUserIdsByNodeIds(new HashSet<>(currentUserInfo.getNodeIds())));
        }
        return weworkAccountMapper.queryWeworkIdsByUserIds(userIds).contains(weworkId);
    }
}
