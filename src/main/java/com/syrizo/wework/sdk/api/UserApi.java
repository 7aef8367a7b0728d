/*
 * Reads members through three configured GET templates, each taking the access token as
 * placeholder {0}. get returns one UserInfo. simpleList and list unwrap the user list from their
 * response wrapper after WeworkException.isSuccess has seen it.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.entity.contact.user.UserInfo;
import com.syrizo.wework.sdk.entity.contact.user.UserListResp;
import com.syrizo.wework.sdk.entity.contact.user.UserSimpleInfo;
import com.syrizo.wework.sdk.entity.contact.user.UserSimpleListResp;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.List;

import lombok.NonNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class UserApi {

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.user.get}")
    private String wwUserGet;

    @Value("${qyapi.user.simplelist}")
    private String wwUserSimpleList;

    @Value("${qyapi.user.list}")
    private String wwUserList;

    public UserInfo get(@NonNull String accessToken, @NonNull String userId) throws WeworkException {
        // userId fills placeholder {1}; being a String, it is inserted as is.
        String url = MessageFormat.format(wwUserGet, accessToken, userId);
        ResponseEntity<UserInfo> forEntity = restTemplate.getForEntity(url, UserInfo.class);
        UserInfo userInfo = forEntity.getBody();
        WeworkException.isSuccess(userInfo);
        return userInfo;
    }

    public List<UserSimpleInfo> simpleList(@NonNull String accessToken, @NonNull Integer departmentId,
                                           Integer fetchChild) throws WeworkException {
        // A missing fetchChild defaults to 0 before it fills placeholder {2}.
        if (fetchChild == null) {
            fetchChild = 0;
        }
        // departmentId goes through String.valueOf so that MessageFormat does not apply locale
        // grouping, which would turn 1000 into "1,000".
        String url = MessageFormat.format(wwUserSimpleList, accessToken, String.valueOf(departmentId), fetchChild);
        ResponseEntity<UserSimpleListResp> forEntity = restTemplate.getForEntity(url, UserSimpleListResp.class);
        UserSimpleListResp result = forEntity.getBody();
        WeworkException.isSuccess(result);
        // The list is read from the wrapper only after the check on that same object.
        return result.getUserList();
    }

    /**
     * Mirrors simpleList, but reads the fuller UserListResp and returns UserInfo entries rather
     * than UserSimpleInfo.
     */
    public List<UserInfo> list(@NonNull String accessToken, @NonNull Integer departmentId,
                               Integer fetchChild) throws WeworkException {
        if (fetchChild == null) {
            fetchChild = 0;
        }
        String url = MessageFormat.format(wwUserList, accessToken, String.valueOf(departmentId), fetchChild);
        ResponseEntity<UserListResp> forEntity = restTemplate.getForEntity(url, UserListResp.class);
        UserListResp result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result.getUserList();
    }
}
