/*
 * A tag group: string group_id and group_name, create_time as a Long, an integer order, and its
 * tags read from the JSON key tag into the tags list.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class CorpTagGroup implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("group_id")
    private String groupId;
    @JsonProperty("group_name")
    private String groupName;
    @JsonProperty("create_time")
    private Long createTime;
    private Integer order;
    @JsonProperty("tag")
    private List<CorpTag> tags;
}
