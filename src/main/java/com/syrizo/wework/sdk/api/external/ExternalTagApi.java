/*
 * Spring bean for corporate tag management: list tag groups, add, edit and delete tags, and change
 * the tags on a customer. All five methods POST JSON through the shared weworkRestTemplate to a
 * URL whose {0} is filled with the access token, then pass the decoded body to
 * WeworkException.isSuccess. list and delete build their body as a map holding group_id and tag_id
 * collections, while add, update and markTag post the caller's parameter object unchanged. Only
 * list and add return data; the others return once the status check has run.
 */
package com.syrizo.wework.sdk.api.external;

import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.external.croptag.AddCorpTagParams;
import com.syrizo.wework.sdk.entity.external.croptag.AddCorpTagResp;
import com.syrizo.wework.sdk.entity.external.croptag.CorpTagGroup;
import com.syrizo.wework.sdk.entity.external.croptag.CorpTagList;
import com.syrizo.wework.sdk.entity.external.croptag.MarkTagParams;
import com.syrizo.wework.sdk.entity.external.croptag.UpdateCorpTagParams;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.Collection;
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
public class ExternalTagApi {

    /**
     * Client shared by bean name with the other API beans, so request handling and serialization
     * come from that bean's setup.
     */
    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Each URL is a MessageFormat pattern from properties whose {0} receives the access token; no
     * other placeholder is filled in this class.
     */
    @Value("${qyapi.externalcontact.get_corp_tag_list}")
    private String corpTagListUrl;

    @Value("${qyapi.externalcontact.add_corp_tag}")
    private String addCorpTagUrl;

    @Value("${qyapi.externalcontact.edit_corp_tag}")
    private String editCorpTagUrl;

    @Value("${qyapi.externalcontact.del_corp_tag}")
    private String delCorpTagUrl;

    @Value("${qyapi.externalcontact.mark_tag}")
    private String markTagUrl;

    /**
     * 获取企业标签
     * @param accessToken accessToken
     * @param groupIds 标签组id
     * @param tagIds  标签id
     * @return 标签结果
     * http请求方式: POST
     */
    public List<CorpTagGroup> list(@NonNull String accessToken,
                                   Collection<String> groupIds, Collection<String> tagIds)
            throws WeworkException {
        // The token is the only format argument; both filters go in the JSON body below.
        String url = MessageFormat.format(corpTagListUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map<String, Object> params = new HashMap<>();
        // Both keys are always put, even when a collection is null, unlike the optional fields in
        // getDetailList; a null collection is stored as a null value, and its JSON form depends on
        // the template's message converter.
        params.put("group_id", groupIds);
        params.put("tag_id", tagIds);

        HttpEntity<Map<String, Object>> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<CorpTagList> forEntity = restTemplate.postForEntity(url, httpEntity, CorpTagList.class);
        CorpTagList body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // The response is unwrapped to its tag group list, so none of CorpTagList's other fields
        // reach the caller.
        return body.getTagGroupList();

    }

    /**
     * 添加企业标签
     * @param accessToken accessToken
     * @param params 创建参数
     * @return 标签组
     * http请求方式: POST
     */
    public AddCorpTagResp add(@NonNull String accessToken, @NonNull AddCorpTagParams params)
            throws WeworkException {
        String url = MessageFormat.format(addCorpTagUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // The caller's AddCorpTagParams object is posted as-is, so its own field mapping decides
        // the JSON sent.
        HttpEntity<AddCorpTagParams> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<AddCorpTagResp> forEntity = restTemplate.postForEntity(url, httpEntity, AddCorpTagResp.class);
        AddCorpTagResp body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // The full response is returned rather than unwrapped, unlike list.
        return body;
    }

    /**
     * 编辑企业标签
     * @param accessToken accessToken
     * @param params 更新参数
     * http请求方式: POST
     */
    public void update(@NonNull String accessToken, @NonNull UpdateCorpTagParams params) throws WeworkException {
        String url = MessageFormat.format(editCorpTagUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<UpdateCorpTagParams> httpEntity =
                new HttpEntity<>(params, headers);
        // Editing answers with only an ErrorCode, so nothing is returned after the check.
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        WeworkException.isSuccess(body);
        
    }

    /**
     * 删除企业标签
     * @param accessToken accessToken
     * @param groupIds 标签组id
     * @param tagIds   标签id
     * http请求方式: POST
     */
    public void delete(@NonNull String accessToken, Collection<String> groupIds, Collection<String> tagIds) {
        String url = MessageFormat.format(delCorpTagUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map<String, Object> params = new HashMap<>();
        // Same map shape as list: both keys are present, and either may hold null.
        params.put("group_id", groupIds);
        params.put("tag_id", tagIds);

        HttpEntity<Map<String, Object>> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        WeworkException.isSuccess(body);
    }

    /**
     * 变更客户标签
     *
     * @param accessToken accessToken
     * @param params      标记参数
     */
    public void markTag(@NonNull String accessToken, @NonNull MarkTagParams params) throws WeworkException {
        String url = MessageFormat.format(markTagUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        // The caller's MarkTagParams object is posted unchanged; only the ErrorCode reply is
        // checked.
        HttpEntity<MarkTagParams> httpEntity = new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity = restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        WeworkException.isSuccess(body);
    }
}
