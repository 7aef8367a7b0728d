/*
 * Sends each log request in a list to the Elasticsearch client, labelling it with a
 * class-dot-method string built from the request's own fields.
 */
package com.syrizo.wework.app.service.impl;

import com.syrizo.wework.app.dto.request.LogReqDto;
import com.syrizo.wework.app.service.LogService;
import com.syrizo.wework.app.utils.ElasticSearchClient;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogServiceImpl implements LogService {

    @Autowired
    private ElasticSearchClient elasticSearchClient;

    @Override
    public void saveLogs(List<LogReqDto> logReqDtoList) {
        // A null or empty list is skipped, so nothing is indexed.
        if (CollectionUtils.isNotEmpty(logReqDtoList)) {
            // joinWith places the dot between the parts, e.g. clazz "Foo" and method "bar" give
            // "Foo.bar"; a null part is joined as an empty string.
            logReqDtoList.forEach(logReqDto -> elasticSearchClient.log(logReqDto, StringUtils.joinWith(".", logReqDto.getClazz(), logReqDto.getMethod())));
        }
    }

}
