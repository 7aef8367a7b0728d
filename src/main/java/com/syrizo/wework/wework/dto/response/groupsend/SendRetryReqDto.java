/*
 * Retry request checked before use: id must be present and type must map to a known retry scope.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import com.google.common.base.Preconditions;
import com.syrizo.wework.wework.enums.MessageSendRetryType;

import lombok.Data;

/**
 * 重发：type 为 MessageSendRetryType，id 为任务id或明细id
 */
@Data
public class SendRetryReqDto {
    private Long id;
    private Integer type;

    public void validate() {
        Preconditions.checkArgument(id != null, "id不能为空");
        // Only 1 (TASK) and 2 (DETAIL) pass; null or any other code finds no map entry and fails.
        Preconditions.checkArgument(MessageSendRetryType.getType(type) != null, "重发类型非法");
    }
}
