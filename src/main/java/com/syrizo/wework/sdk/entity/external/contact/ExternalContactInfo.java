/*
 * External contact profile: external_userid, name, avatar, integer type and gender, corp_name and
 * a nested external_profile object, with Jackson mapping the snake_case keys to camelCase fields.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 外部联系人; type 1 为微信用户, 2 为企业微信用户
 */
@Data
public class ExternalContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("external_userid")
    private String externalUserId;
    private String name;
    private String avatar;
    private Integer type;
    private Integer gender;
    @JsonProperty("corp_name")
    private String corpName;
    @JsonProperty("external_profile")
    private ExternalProfile externalProfile;
}
