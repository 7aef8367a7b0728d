/*
 * Adds, updates and deletes calendar schedules by POSTing each request object as a UTF-8 JSON body
 * to a configured URL template whose placeholder {0} is the access token. All three methods follow
 * the same sequence: format the URL, set the content type, post through the weworkRestTemplate
 * bean, pass the body to WeworkException.isSuccess, and return that body. Add returns a
 * ScheduleAddResp, while update and delete return a bare ErrorCode.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.api.req.AddScheduleReq;
import com.syrizo.wework.sdk.api.req.DelScheduleReq;
import com.syrizo.wework.sdk.api.req.UpdateScheduleReq;
import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.calendar.ScheduleAddResp;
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
public class ScheduleApi {

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.schedule.add}")
    private String addSchedule;

    @Value("${qyapi.schedule.update}")
    private String updateSchedule;

    @Value("${qyapi.schedule.del}")
    private String delSchedule;


    /**
     * The field addSchedule holding the template shares this method's name. Inside the body, the
     * unqualified name refers to the String field.
     */
    public ScheduleAddResp addSchedule(@NonNull String accessToken, @NonNull AddScheduleReq params) throws WeworkException {
        String url = MessageFormat.format(addSchedule, accessToken);
        HttpHeaders headers = new HttpHeaders();
        // The JSON content type selects the JSON message converter for the request body.
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<AddScheduleReq> httpEntity = new HttpEntity<>(params, headers);
        ResponseEntity<ScheduleAddResp> forEntity = restTemplate.postForEntity(url, httpEntity, ScheduleAddResp.class);
        ScheduleAddResp result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

    /**
     * Follows the same request path as addSchedule, except the reply is read as a plain ErrorCode.
     */
    public ErrorCode updateSchedule(@NonNull String accessToken, @NonNull UpdateScheduleReq params) throws WeworkException {
        String url = MessageFormat.format(updateSchedule, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<UpdateScheduleReq> httpEntity = new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }

    /**
     * Deletion is also a POST: the schedule to remove is identified inside the DelScheduleReq body
     * rather than in the URL.
     */
    public ErrorCode delSchedule(@NonNull String accessToken, @NonNull DelScheduleReq params) throws WeworkException {
        String url = MessageFormat.format(delSchedule, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<DelScheduleReq> httpEntity = new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result;
    }
}
