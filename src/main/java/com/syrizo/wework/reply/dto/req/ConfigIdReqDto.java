/*
 * Request holding an auto-reply config id.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/**
 * <p>
 * 自动回复配置 id 请求参数
 * </p>
 **/
@Data
public class ConfigIdReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 自动回复配置 id
     */
    private Long id;

    public void validate() {
        // Guava throws IllegalArgumentException with this message when id is null; any non-null
        // value, including 0, passes.
        Preconditions.checkArgument(Objects.nonNull(id), "配置id不能为空");
    }
}
