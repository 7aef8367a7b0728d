/*
 * Wraps the agent endpoints and the message-send endpoint, each behind a URL template read from
 * configuration in which the access token fills placeholder {0}. Reads use GET, and writes POST a
 * JSON body built from the given object. Every method hands the deserialized body to
 * WeworkException.isSuccess and then returns it unchanged. All calls go through the RestTemplate
 * bean qualified as weworkRestTemplate.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.agent.Agent;
import com.syrizo.wework.sdk.entity.agent.AgentList;
import com.syrizo.wework.sdk.entity.agent.AgentMsgBase;
import com.syrizo.wework.sdk.entity.agent.SendMsgResult;
import com.syrizo.wework.sdk.entity.agent.SetAgentParams;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class AgentApi {

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.agent.get}")
    private String wwAgentGet;

    @Value("${qyapi.agent.list}")
    private String wwAgentList;

    @Value("${qyapi.agent.set}")
    private String wwAgentSet;

    @Value("${qyapi.message.send}")
    private String wwMessageSend;

    public Agent getAgent(@NonNull String accessToken, @NonNull Integer agentId) {
        String url = MessageFormat.format(wwAgentGet, accessToken);
        if (agentId != null) {
            // The parameter is appended with a leading &, so the qyapi.agent.get template must
            // already end in a query string. For agentId 5 the URL gains "&agentid=5".
            url += "&agentid=" + agentId;
        }
        ResponseEntity<Agent> forEntity = restTemplate.getForEntity(url, Agent.class);
        Agent result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

    public AgentList getAgentList(@NonNull String accessToken) {
        // Only the token is substituted; the list call carries no further parameters.
        String url = MessageFormat.format(wwAgentList, accessToken);
        ResponseEntity<AgentList> forEntity = restTemplate.getForEntity(url, AgentList.class);
        AgentList result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

    public ErrorCode setAgent(@NonNull String accessToken, @NonNull SetAgentParams params) {
        String url = MessageFormat.format(wwAgentSet, accessToken);
        HttpHeaders headers = new HttpHeaders();
        // The explicit content type makes the RestTemplate write SetAgentParams as a UTF-8 JSON
        // body.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<SetAgentParams> httpEntity = new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

    public SendMsgResult sendMsg(@NonNull String accessToken, @NonNull AgentMsgBase msg) {
        String url = MessageFormat.format(wwMessageSend, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<AgentMsgBase> httpEntity = new HttpEntity<>(msg, headers);
        ResponseEntity<SendMsgResult> forEntity = restTemplate.postForEntity(url, httpEntity, SendMsgResult.class);
        SendMsgResult result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }
}
