/*
 * Fetches an access token for a corp by filling the configured qyapi.get_token template and
 * sending a GET through the shared weworkRestTemplate bean. The deserialized AccessToken is passed
 * to WeworkException.isSuccess before it is returned.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.entity.AccessToken;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class AccessTokenApi {

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.get_token}")
    private String getAccessTokenUrl;

    public AccessToken getAccessToken(@NonNull String corpId, @NonNull String corpSecret) {
        // corpId fills placeholder {0} and corpSecret fills {1} of the template, so the template
        // must name them in that order.
        String url = MessageFormat.format(getAccessTokenUrl, corpId, corpSecret);
        ResponseEntity<AccessToken> forEntity = restTemplate.getForEntity(url, AccessToken.class);
        AccessToken result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

}
