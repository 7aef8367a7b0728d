/*
 * Creates, updates, deletes and lists departments through URL templates from configuration, each
 * with the access token as placeholder {0}. Create and update POST the Department as JSON, while
 * delete and list use GET with the id carried in the URL. Every response body is passed to
 * WeworkException.isSuccess before any field of it is read. Create returns only the new id, and
 * list returns only the contained department list rather than its wrapper.
 */
package com.syrizo.wework.sdk.api;

import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.contact.department.Department;
import com.syrizo.wework.sdk.entity.contact.department.DepartmentList;
import com.syrizo.wework.sdk.entity.contact.department.IdResp;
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
public class DepartmentApi {

    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    @Value("${qyapi.department.create}")
    private String createDepartmentUrl;

    @Value("${qyapi.department.update}")
    private String updateDepartmentUrl;

    @Value("${qyapi.department.delete}")
    private String delDepartmentUrl;

    @Value("${qyapi.department.list}")
    private String listDepartmentUrl;

    public Integer create(@NonNull String accessToken, @NonNull Department department) throws WeworkException {
        String url = MessageFormat.format(createDepartmentUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<Department> httpEntity = new HttpEntity<>(department, headers);
        ResponseEntity<IdResp> forEntity = restTemplate.postForEntity(url, httpEntity, IdResp.class);
        IdResp result = forEntity.getBody();
        WeworkException.isSuccess(result);
        // The id is read from the IdResp wrapper only after the isSuccess check on that same
        // object.
        return result.getId();
    }

    /**
     * Uses the same request shape as create, but expects a plain ErrorCode reply and returns
     * nothing.
     */
    public void update(@NonNull String accessToken, @NonNull Department department) throws WeworkException {
        String url = MessageFormat.format(updateDepartmentUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<Department> httpEntity = new HttpEntity<>(department, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode result = forEntity.getBody();
        WeworkException.isSuccess(result);
    }

    public void delete(@NonNull String accessToken, @NonNull Integer id) {
        // The id is turned into a String first because MessageFormat would format an Integer with
        // locale grouping. For example, 12345 would become "12,345" in an English locale and
        // corrupt the URL.
        String url = MessageFormat.format(delDepartmentUrl, accessToken, String.valueOf(id));
        ResponseEntity<ErrorCode> forEntity = restTemplate.getForEntity(url, ErrorCode.class);
        ErrorCode result =forEntity.getBody();
        WeworkException.isSuccess(result);
    }

    public List<Department> list(@NonNull String accessToken, Integer id) {
        String url = MessageFormat.format(listDepartmentUrl, accessToken);
        // A null, zero or negative id adds no id parameter, so the request carries only the token.
        // For id 3 the URL gains "&id=3", which needs the template to already hold a query string.
        if (id != null && id >= 1) {
            url += "&id=" + id;
        }
        ResponseEntity<DepartmentList> forEntity = restTemplate.getForEntity(url, DepartmentList.class);
        DepartmentList result = forEntity.getBody();
        WeworkException.isSuccess(result);
        return result.getDepartmentList();
    }

}
