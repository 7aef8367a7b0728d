/*
 * Declares one operation that syncs a set of group member records into alias data.
 */
package com.syrizo.wework.wework.service;

import com.syrizo.wework.dto.common.dto.GroupMemberInfo;

import java.util.Set;

public interface AliasInfoService {

    /**
     * 微信联系人同步和更新成员
     *
     */
    void memberSyncInternal(Set<GroupMemberInfo> set);
}
