package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/** Names one user of a business (delete, reset password), with the operator. */
@Data
public class UserBaseReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    private Long operatorId;

    /** The user acted on. */
    private Long userId;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(operatorId), "操作人id不能为空");
        Preconditions.checkArgument(Objects.nonNull(userId), "用户id不能为空");
    }
}
