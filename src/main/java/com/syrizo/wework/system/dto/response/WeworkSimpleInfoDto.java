/*
 * Minimal account view with a string weworkId and a nickname, Lombok generating accessors and
 * equality.
 */
package com.syrizo.wework.system.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * @Description 企微号简要信息
 */
@Data
public class WeworkSimpleInfoDto implements Serializable {

    private static final long serialVersionUID = 1460872329551047613L;

    /**
     * 企微号id
     */
    private String weworkId;

    /**
     * 企微号昵称
     */
    private String nickname;
}
