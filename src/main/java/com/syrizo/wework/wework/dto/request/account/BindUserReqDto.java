/*
 * Request naming one or more wework accounts and, for rebinding, the target user; one check covers
 * the list alone, the other both.
 */
package com.syrizo.wework.wework.dto.request.account;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

/**
 * 企微号绑定、解绑、换绑员工的请求
 */
@Data
public class BindUserReqDto {

    /** 企微号 */
    private List<String> weworkIds;

    /** 绑定的员工id（解绑时不用） */
    private Long userId;

    public void baseValidate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "成员企微账号id集合不能为空");
    }

    /**
     * Runs the list check first, so an empty list fails before userId is looked at.
     */
    public void validateChangeBindUserParams() {
        baseValidate();
        Preconditions.checkArgument(userId != null, "绑定的用户id不能为空");
    }
}
