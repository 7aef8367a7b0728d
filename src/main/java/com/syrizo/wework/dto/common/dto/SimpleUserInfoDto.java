/*
 * Serializable holder of a user's id, login name and nickname; Lombok generates accessors and both
 * constructors.
 */
package com.syrizo.wework.dto.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户简要信息（如最后修改人）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SimpleUserInfoDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /** 登录名 */
    private String username;

    private String nickname;
}
