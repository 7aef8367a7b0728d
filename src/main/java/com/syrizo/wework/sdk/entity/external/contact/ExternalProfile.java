/*
 * Serializable holder for an external profile's list of Attr entries, bound to the "external_attr"
 * key for both reading and writing JSON.
 */
package com.syrizo.wework.sdk.entity.external.contact;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.contact.user.attr.Attr;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ExternalProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 自定义属性列表
     */
    @JsonProperty("external_attr")
    private List<Attr> externalAttr;
}
