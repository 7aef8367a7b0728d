/*
 * Header fields for an application message: recipient users, departments and tags as strings, the
 * message type string, and the sending agentId, written under the touser, toparty, totag, msgtype
 * and agentid keys.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;

/**
 * 应用消息的公共部分; 多个接收者以 "|" 分隔, touser 为 "@all" 时发给全部成员
 */
@Data
public class AgentMsgBase implements Serializable {
    private static final long serialVersionUID = 1L;
    @JsonProperty("touser")
    private String toUser;
    @JsonProperty("toparty")
    private String toParty;
    @JsonProperty("totag")
    private String toTag;
    @JsonProperty("msgtype")
    private String msgType;
    @JsonProperty("agentid")
    private Integer agentId;
}
