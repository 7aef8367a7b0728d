/*
 * Holds a token response: the token string and its lifetime, plus the inherited errcode and errmsg
 * pair, with Jackson mapping the snake_case keys.
 */
package com.syrizo.wework.sdk.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class AccessToken extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("access_token")
    private String accessToken;
    /** 有效期(秒) */
    @JsonProperty("expires_in")
    private Integer expiresIn;
}
