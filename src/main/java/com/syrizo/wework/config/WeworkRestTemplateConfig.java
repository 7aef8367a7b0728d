/*
 * Defines a RestTemplate bean whose only message converter is Jackson, backed by the ObjectMapper
 * bean injected here.
 */
package com.syrizo.wework.config;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * sdk 调用企业微信接口所用的 RestTemplate: 只收发 JSON, 用程序的 ObjectMapper (忽略未知字段)
 */
@Configuration
public class WeworkRestTemplateConfig {

    @Bean
    public RestTemplate weworkRestTemplate(ObjectMapper objectMapper) {
        // Passing a converter list replaces RestTemplate's default converters, so only this JSON
        // converter reads and writes bodies.
        return new RestTemplate(Collections.singletonList(new MappingJackson2HttpMessageConverter(objectMapper)));
    }
}
