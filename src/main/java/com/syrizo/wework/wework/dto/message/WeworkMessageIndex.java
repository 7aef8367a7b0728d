/*
 * Carries one processed message's ids; validate refuses a null, empty or whitespace-only uniqueId
 * and does not check weworkId.
 */
package com.syrizo.wework.wework.dto.message;

import com.google.common.base.Preconditions;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

/**
 * 已处理消息的 id 记录（ES 消息id索引的文档, _id 为 uniqueId）
 */
@Data
public class WeworkMessageIndex {

    /** 消息唯一id */
    private String uniqueId;

    private String weworkId;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(uniqueId), "消息id不能为空");
    }
}
