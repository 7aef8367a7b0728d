/*
 * Declares lookups of the department and member IDs the caller manages.
 */
package com.syrizo.wework.msg.common.service;

import java.util.Set;

public interface UserRoleCommonService {
    /**
     * 获取所管理的部门
     */
    Set<Long> getManageNodeIds();

    /**
     * 获取管理的成员
     */
    Set<Long> getManageUserIds();
}
