/*
 * Serializable holder for a user's external profile: a name and a list of Attr entries, each bound
 * to its snake_case JSON key for reading and writing.
 */
package com.syrizo.wework.sdk.entity.contact.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.contact.user.attr.Attr;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class UserExternalProfile implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 企业简称
     */
    @JsonProperty("external_corp_name")
    private String externalCorpName;
    /**
     * 自定义属性列表
     */
    @JsonProperty("external_attr")
    private List<Attr> externalAttr;
}
