package com.syrizo.user.center.api.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Objects;

import lombok.Data;

/** A new user of a business. */
@Data
public class UserAddReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    /** The operator adding the user. */
    private Long userId;

    /** The login name, unique among undeleted users. */
    private String name;

    private String nickname;

    /** Null gives the default password. */
    private String password;

    private Long nodeId;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "商户id不能为空");
        Preconditions.checkArgument(Objects.nonNull(userId), "操作人id不能为空");
        Preconditions.checkArgument(Objects.nonNull(name) && !name.isBlank(), "登录名不能为空");
    }
}
