/*
 * Response of the application listing: the agentlist array deserializes into Agent objects, so
 * each entry reuses the full detail type and its unsent fields stay null.
 */
package com.syrizo.wework.sdk.entity.agent;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.syrizo.wework.sdk.entity.ErrorCode;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = true)
@Data
public class AgentList extends ErrorCode {
    private static final long serialVersionUID = 1L;
    @JsonProperty("agentlist")
    private List<Agent> agentList;
}
