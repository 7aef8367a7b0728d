/*
 * Fetches JS-SDK tickets and signs page data with a ticket. Both ticket calls GET a configured
 * template with the access token as {0}, check the Ticket with WeworkException.isSuccess and
 * return it. The signature step is computed locally and makes no request; it takes the ticket
 * string from the caller.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.crypt.AesException;
import com.syrizo.wework.sdk.crypt.SHA1;
import com.syrizo.wework.sdk.entity.Ticket;
import com.syrizo.wework.sdk.entity.jssdk.JsSignReq;
import com.syrizo.wework.sdk.entity.jssdk.JsSignResp;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class JsSdkApi {
    private static final Logger log = LoggerFactory.getLogger(JsSdkApi.class);

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;


    @Value("${qyapi.get_ticket}")
    private String wwGetTicket;

    @Value("${qyapi.get_jsapi_ticket}")
    private String wwGetJsapiTicket;


    public Ticket  getAgentTicket(@NonNull String accessToken) throws WeworkException {
        // The agent ticket is the generic ticket lookup with the type fixed to agent_config.
        return getTicketByType(accessToken, "agent_config");
    }


    public Ticket getTicketByType(@NonNull String accessToken, @NonNull String type) throws WeworkException {
        log.info("get ticket with type={}", type);
        // The type fills placeholder {1} of the qyapi.get_ticket template.
        String url = MessageFormat.format(wwGetTicket, accessToken, type);
        ResponseEntity<Ticket> response = restTemplate.getForEntity(
                url,
                Ticket.class);
        Ticket ticket = response.getBody();
        WeworkException.isSuccess(ticket);
        return ticket;
    }



    public Ticket getJsapiTicket(@NonNull String accessToken) throws WeworkException {
        log.info("get jsapi ticket");
        String url = MessageFormat.format(wwGetJsapiTicket, accessToken);
        ResponseEntity<Ticket> response = restTemplate.getForEntity(
                url,
                Ticket.class);
        Ticket ticket = response.getBody();
        WeworkException.isSuccess(ticket);
        return ticket;
    }

    public JsSignResp signature(@NonNull JsSignReq data, @NonNull String jsApiTicket) {
        log.info("signature for data={}", data);
        String url = data.getUrl();
        String nonceStr = data.getNonceStr();
        String timestamp = data.getTimestamp();
        // Keys are joined in the fixed order jsapi_ticket, noncestr, timestamp, url, which is
        // alphabetical. With ticket T, nonce n, timestamp 1 and url u, the hashed text is
        // "jsapi_ticket=T&noncestr=n&timestamp=1&url=u".
        StringBuilder sb = new StringBuilder();
        sb.append("jsapi_ticket=").append(jsApiTicket);
        sb.append("&noncestr=").append(nonceStr);
        sb.append("&timestamp=").append(timestamp);
        sb.append("&url=").append(url);

        String signature = null;
        try {
            signature = SHA1.sha1(sb.toString());
        } catch (AesException e) {
            e.printStackTrace();
        }
        // The nonce and timestamp are echoed back so the caller holds the exact values that went
        // into the hash.
        JsSignResp sign = new JsSignResp();
        sign.setNonceStr(nonceStr);
        sign.setTimestamp(timestamp);
        sign.setSignature(signature);
        return sign;
    }


}
