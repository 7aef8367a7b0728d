/*
 * Spring bean that fetches contact statistics: getUserBehaviorData fills the configured URL with
 * the access token, posts the caller's UserBehaviorParams as JSON through the shared
 * weworkRestTemplate, passes the reply to WeworkException.isSuccess and returns only its behavior
 * data list.
 */
package com.syrizo.wework.sdk.api.external;

import com.syrizo.wework.sdk.entity.external.statistic.BehaviorData;
import com.syrizo.wework.sdk.entity.external.statistic.UserBehaviorData;
import com.syrizo.wework.sdk.entity.external.statistic.UserBehaviorParams;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.List;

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
public class ExternalStatisticApi {
    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.statistic.get_user_behavior_data}")
    private String getUserBehaviorDataUrl;

    /**
     * 获取联系客户统计数据
     * @param accessToken accessToken
     * @param userBehaviorParams 请求参数
     * http请求方式: POST
     * @return 统计数据列表
     */
    public List<BehaviorData> getUserBehaviorData(@NonNull String accessToken,
                                                  @NonNull UserBehaviorParams userBehaviorParams)
            throws WeworkException {
        // The token is the only format argument, so {0} is the only placeholder filled; every
        // filter value travels in the posted body.
        String url = MessageFormat.format(getUserBehaviorDataUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<UserBehaviorParams> httpEntity =
                new HttpEntity<>(userBehaviorParams, headers);
        ResponseEntity<UserBehaviorData> forEntity = restTemplate.postForEntity(url, httpEntity, UserBehaviorData.class);
        UserBehaviorData body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // Callers receive only the list; the wrapper's other fields go no further than the
        // isSuccess check above.
        return body.getBehaviorDatas();
    }
}
