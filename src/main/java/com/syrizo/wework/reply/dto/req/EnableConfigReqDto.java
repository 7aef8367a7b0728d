/*
 * Request for switching one auto-reply configuration on or off for an account; callers run
 * validate to check the flag before using it.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * <p>
 * 自动回复配置禁用/启用请求参数
 * </p>
 **/
@Data
public class EnableConfigReqDto implements Serializable {

    private static final long serialVersionUID = 5847141290188748882L;

    /**
     * 自动回复配置 id
     */
    private Long id;

    /**
     * 企微账号 id
     */
    private String weworkId;

    /**
     * 是否开启（0 或 1）
     */
    private Integer isEnabled;

    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(isEnabled), "没有指定是否开启");

        // Only 0 and 1 pass. The null check above must come first, since comparing a null Integer
        // here would unbox it and throw NullPointerException instead of the argument error.
        Preconditions.checkArgument(isEnabled == 0 || isEnabled == 1, "是否开启值不合法");
    }
}
