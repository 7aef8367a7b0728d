/*
 * One tag with a string id, a name, create_time as a Long and an integer order; the same class
 * serves both requests and replies.
 */
package com.syrizo.wework.sdk.entity.external.croptag;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 企业标签; 添加时只需 name 和 order
 */
@Data
public class CorpTag implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    @JsonProperty("create_time")
    private Long createTime;
    private Integer order;
}
