/*
 * Application detail response; Jackson maps each snake_case key such as square_logo_url or
 * home_url to a camelCase field, and any key absent from the JSON leaves its field null.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 应用详情; 应用列表中只带 agentid, name, square_logo_url
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class Agent extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("agentid")
    private Integer agentId;
    /**
     * name, description and close need no mapping annotation because their JSON keys equal the
     * field names.
     */
    private String name;
    @JsonProperty("square_logo_url")
    private String squareLogoUrl;
    private String description;
    /** 可见范围的成员 */
    @JsonProperty("allow_userinfos")
    private AllowUserInfos allowUserInfos;
    private Integer close;
    @JsonProperty("redirect_domain")
    private String redirectDomain;
    @JsonProperty("home_url")
    private String homeUrl;
}
