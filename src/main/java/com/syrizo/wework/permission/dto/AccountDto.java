package com.syrizo.wework.permission.dto;

import lombok.Data;

/**
 * 登录账号信息，由登录系统的 LocalAccountDto 转换而来（见 LoginBeanUtil）。
 */
@Data
public class AccountDto {

    /**
     * 账号id
     */
    private Long id;

    /**
     * 登录名
     */
    private String loginName;

    /**
     * 姓名
     */
    private String name;

    /**
     * 头像
     */
    private String avatar;
}
