/*
 * Request body for changing an application: agentid picks which application, and name,
 * description, redirect_domain and home_url carry the new values under their JSON keys.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 设置应用; 为 null 的项不修改
 */
@Data
public class SetAgentParams implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("agentid")
    private Integer agentId;
    private String name;
    private String description;
    @JsonProperty("redirect_domain")
    private String redirectDomain;
    @JsonProperty("home_url")
    private String homeUrl;
}
