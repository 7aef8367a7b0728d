/*
 * Copies id, login name, name and avatar from the login system's LocalAccountDto into this
 * system's AccountDto.
 */
package com.syrizo.wework.permission.utils;

import com.syrizo.skynet.manager.common.dto.LocalAccountDto;
import com.syrizo.wework.permission.dto.AccountDto;

/**
 * 登录相关的对象转换。
 */
public final class LoginBeanUtil {

    private LoginBeanUtil() {
    }

    /**
     * 把登录系统的账号转成本系统的 AccountDto；入参为 null 时返回 null
     * (the caller treats null as "not signed in").
     */
    public static AccountDto convert2AccountDto(LocalAccountDto localAccountDto) {
        if (localAccountDto == null) {
            return null;
        }
        // A new object is built on each call; other LocalAccountDto fields are not carried over.
        AccountDto accountDto = new AccountDto();
        accountDto.setId(localAccountDto.getId());
        accountDto.setLoginName(localAccountDto.getLoginName());
        accountDto.setName(localAccountDto.getName());
        accountDto.setAvatar(localAccountDto.getAvatar());
        return accountDto;
    }
}
