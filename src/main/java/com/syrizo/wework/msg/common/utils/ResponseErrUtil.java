/*
 * Builds a short failure remark from a terminal response's code and message.
 */
package com.syrizo.wework.msg.common.utils;

import com.syrizo.wework.link.common_dto.dto.OpBaseResponse;
import com.syrizo.wework.link.common_dto.dto.ResponseCodeType;

import org.apache.commons.lang3.StringUtils;

/**
 * 终端执行结果的失败说明
 */
public final class ResponseErrUtil {

    private ResponseErrUtil() {
    }

    /** code 的说明（未知 code 为“未知code”），有 msg 时附上，最多 100 字。 */
    public static String getRemark(OpBaseResponse response) {
        String remark = ResponseCodeType.getInstance(response.getCode()).getDesc();
        if (StringUtils.isNotBlank(response.getMsg())) {
            remark = remark + ":" + response.getMsg();
        }
        // Caps the remark at 100 characters. Example: description D and msg "timeout" give
        // "D:timeout".
        return StringUtils.substring(remark, 0, 100);
    }
}
