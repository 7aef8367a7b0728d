/*
 * Request body for adding tags: the Java field tags is written under the JSON key tag as a list of
 * CorpTag entries, and order is sent as given.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 添加企业标签: 有 group_id 时加入该组, 否则加入名为 group_name 的组(不存在则新建)
 */
@Data
public class AddCorpTagParams implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("group_id")
    private String groupId;
    @JsonProperty("group_name")
    private String groupName;
    private Integer order;
    @JsonProperty("tag")
    private List<CorpTag> tags;
}
