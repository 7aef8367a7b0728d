/*
 * Declares a marker interface for group-send conditions; it has no members.
 */
package com.syrizo.wework.wework.dto.request.groupsend;

public interface IGroupSendCondition {
    // 群发条件的标记接口，暂无方法
}
