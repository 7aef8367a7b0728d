/*
 * Spring bean that calls four remote external-contact endpoints: list a member's contact ids,
 * fetch one contact's detail, batch-fetch contact details for a member, and update a contact
 * remark. Each method follows the same path: fill a configured URL template with MessageFormat,
 * send a GET or a JSON POST through the shared weworkRestTemplate, pass the decoded body to
 * WeworkException.isSuccess, then return the body, one field of it, or nothing. Apart from the
 * injected template and URLs, nothing is kept between calls.
 */
package com.syrizo.wework.sdk.api.external;

import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactDetailList;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactList;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactRemark;
import com.syrizo.wework.sdk.entity.external.contact.ExternalContactResp;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
public class ExternalContactApi {
    /**
     * Shared client chosen by bean name, so its converters, interceptors and timeouts come from
     * that bean's configuration, not from this class.
     */
    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Each URL is a MessageFormat pattern read from properties: {0} receives the access token, and
     * for list and get, {1} receives the member or contact id.
     */
    @Value("${qyapi.externalcontact.list}")
    private String extContactListUrl;

    @Value("${qyapi.externalcontact.get}")
    private String externalContactDetailUrl;

    @Value("${qyapi.externalcontact.batch_get_by_user}")
    private String externalContactDetailListUrl;

    @Value("${qyapi.externalcontact.remark}")
    private String externalContactRemarkUrl;

    /**
     * 获取客户列表
     * @param accessToken accessToken
     * @param userId 企业成员的userid
     * http请求方式: GET
     * @return external_userid
     */
    public List<String> list(@NonNull String accessToken, @NonNull String userId) throws WeworkException {
        // Argument order matters here: accessToken fills {0} and userId fills {1}, so a template
        // that numbers them the other way would put each value in the other's slot.
        String url = MessageFormat.format(extContactListUrl, accessToken, userId);
        ResponseEntity<ExternalContactList> forEntity = restTemplate.getForEntity(url, ExternalContactList.class);
        ExternalContactList body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // Only the id list is handed back; any other fields of ExternalContactList are dropped
        // after the status check.
        return body.getExternalUserList();
    }

    /**
     * 获取客户详情
     * @param accessToken accessToken
     * @param externalUserId 客户的external_userid
     * http请求方式: GET
     * @return 客户信息
     */
    public ExternalContactResp getDetail(@NonNull String accessToken, @NonNull String externalUserId,
                                         String cursor)
            throws WeworkException {
        String url = MessageFormat.format(externalContactDetailUrl, accessToken, externalUserId);
        // The cursor is joined with "&", so the formatted URL must already carry a query string;
        // with a null cursor the URL is sent unchanged, and with cursor "c1" it gains "&cursor=c1"
        // at its end.
        if (cursor != null) {
            url = url + "&cursor=" + cursor;
        }
        ResponseEntity<ExternalContactResp> forEntity = restTemplate.getForEntity(url, ExternalContactResp.class);
        ExternalContactResp body = forEntity.getBody();
        WeworkException.isSuccess(body);
        return body;
    }


    /**
     * 批量获取客户详情
     * @param accessToken accessToken
     * @param userId 企业成员id
     * http请求方式: POST
     * @return 客户详细信息列表
     */
    public ExternalContactDetailList getDetailList(@NonNull String accessToken, @NonNull String userId,
                                                   String cursor, Integer limit) throws WeworkException {
        // Only {0} is filled here; userid travels in the JSON body instead of the URL.
        String url = MessageFormat.format(externalContactDetailListUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        // cursor and limit are put into the map only when non-null, so they are left out of the
        // body rather than sent as null; for example, (token, "u1", null, 50) posts
        // {"userid":"u1","limit":50}.
        if (cursor != null) {
            params.put("cursor", cursor);
        }
        if (limit != null) {
            params.put("limit", limit);
        }

        HttpEntity<Map<String, Object>> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<ExternalContactDetailList> forEntity =
                restTemplate.postForEntity(url, httpEntity, ExternalContactDetailList.class);
        ExternalContactDetailList body = forEntity.getBody();
        WeworkException.isSuccess(body);
        return body;
    }

    /**
     * 修改客户备注信息
     * @param accessToken accessToken
     * @param remark 备注信息
     * http请求方式: POST
     */
    public void remark(@NonNull String accessToken, @NonNull ExternalContactRemark remark) throws WeworkException {
        // A non-null but empty mobile list is replaced with a one-element list holding an empty
        // string, while null and non-empty lists are left as they are; for example, [] becomes
        // [""]. The caller's remark object is changed in place, so the caller sees the replacement
        // after the call.
        if (remark.getRemarkMobiles() != null && remark.getRemarkMobiles().isEmpty()) {
            remark.setRemarkMobiles(Collections.singletonList(""));
        }
        String url = MessageFormat.format(externalContactRemarkUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<ExternalContactRemark> httpEntity =
                new HttpEntity<>(remark, headers);
        // The endpoint answers with only an ErrorCode, so the method returns nothing once
        // isSuccess has been given the body.
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        WeworkException.isSuccess(body);
    }
}
