/*
 * Request body naming a member by userid and an external contact by external_userid, with string
 * lists of tags to add under add_tag and to remove under remove_tag.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 为成员的某个客户打上或移除企业标签
 */
@Data
public class MarkTagParams implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userid;
    @JsonProperty("external_userid")
    private String externalUserId;
    @JsonProperty("add_tag")
    private List<String> addTag;
    @JsonProperty("remove_tag")
    private List<String> removeTag;
}
