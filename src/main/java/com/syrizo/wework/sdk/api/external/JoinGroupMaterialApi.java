/*
 * Spring bean for managing group welcome-message material: add, edit, get and delete. Each method
 * fills the configured URL's {0} with the access token, POSTs JSON through the shared
 * weworkRestTemplate and passes the decoded body to WeworkException.isSuccess. add and update post
 * the caller's parameter object, while get and delete post a one-entry map holding template_id.
 * add and get return the whole response body; update and delete return nothing.
 */
package com.syrizo.wework.sdk.api.external;

import com.syrizo.wework.sdk.entity.ErrorCode;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.AddMaterialParams;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.MaterialConfigResult;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.MaterialInfo;
import com.syrizo.wework.sdk.entity.external.joinGroupMaterial.UpdateMaterialParams;
import com.syrizo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;
import java.util.HashMap;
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
public class JoinGroupMaterialApi {

    /**
     * Client shared by bean name, so serialization and HTTP settings come from that bean's
     * configuration.
     */
    @Autowired
    @Qualifier("weworkRestTemplate")
    private RestTemplate restTemplate;

    /**
     * Each URL is a MessageFormat pattern from properties; only {0} is filled, always with the
     * access token.
     */
    @Value("${qyapi.material.manager.add}")
    private String addMaterialUrl;

    @Value("${qyapi.material.manager.edit}")
    private String editMaterialUrl;

    @Value("${qyapi.material.manager.get}")
    private String getMaterialUrl;

    @Value("${qyapi.material.manager.del}")
    private String delMaterialUrl;

    /**
     * 添加入群欢迎语素材
     * @param accessToken accessToken
     * @param params 创建参数
     * http请求方式: POST
     */
    public MaterialConfigResult add(@NonNull String accessToken, @NonNull AddMaterialParams params)
            throws WeworkException {
        // The token goes in the URL, and all material fields go in the posted AddMaterialParams
        // body.
        String url = MessageFormat.format(addMaterialUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<AddMaterialParams> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<MaterialConfigResult> forEntity =
                restTemplate.postForEntity(url, httpEntity, MaterialConfigResult.class);
        MaterialConfigResult body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // The whole MaterialConfigResult is returned after the check, not just one of its fields.
        return body;
    }

    /**
     * 更新入群欢迎语素材
     * @param accessToken accessToken
     * @param params 更新参数
     * http请求方式: POST
     */
    public void update(@NonNull String accessToken, @NonNull UpdateMaterialParams params) throws WeworkException {
        String url = MessageFormat.format(editMaterialUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        HttpEntity<UpdateMaterialParams> httpEntity =
                new HttpEntity<>(params, headers);
        // Editing yields only an ErrorCode, so the method returns nothing after isSuccess.
        ResponseEntity<ErrorCode> forEntity =
                restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        WeworkException.isSuccess(body);
        
    }

    /**
     * 获取入群欢迎语素材
     * @param accessToken accessToken
     * @param templateId 模板id
     * http请求方式: POST
     */
    public MaterialInfo get(@NonNull String accessToken, @NonNull String templateId) throws WeworkException {
        String url = MessageFormat.format(getMaterialUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map<String, Object> params = new HashMap<>();
        // Even for this read, the template id travels in the JSON body under template_id rather
        // than in the URL, which is why get uses POST.
        params.put("template_id", templateId);
        HttpEntity<Map<String, Object>> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<MaterialInfo> forEntity =
                restTemplate.postForEntity(url, httpEntity, MaterialInfo.class);
        MaterialInfo body = forEntity.getBody();
        WeworkException.isSuccess(body);
        // The full MaterialInfo, including whatever status fields it carries, is handed back after
        // the check.
        return body;

    }

    /**
     * 删除入群欢迎语素材
     * @param accessToken accessToken
     * @param templateId 模板id
     * http请求方式: POST
     */
    public void delete(@NonNull String accessToken, @NonNull String templateId) throws WeworkException {
        String url = MessageFormat.format(delMaterialUrl, accessToken);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
        Map<String, Object> params = new HashMap<>();
        // Same one-key body as get: {"template_id": templateId}, which lombok's @NonNull has
        // already checked for null on entry.
        params.put("template_id", templateId);
        HttpEntity<Map<String, Object>> httpEntity =
                new HttpEntity<>(params, headers);
        ResponseEntity<ErrorCode> forEntity =
                restTemplate.postForEntity(url, httpEntity, ErrorCode.class);
        ErrorCode body = forEntity.getBody();
        // Only the status check runs; success is shown by returning without an exception.
        WeworkException.isSuccess(body);

    }
}
