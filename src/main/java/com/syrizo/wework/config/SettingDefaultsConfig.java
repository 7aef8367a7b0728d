/*
 * Exposes a map bean named defaultMap that Spring Boot fills from the wework.setting.defaults
 * properties after the factory method returns.
 */
package com.syrizo.wework.config;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * defaultMap: 系统参数名 -> 默认值, 取自配置 wework.setting.defaults
 */
@Configuration
public class SettingDefaultsConfig {

    @Bean("defaultMap")
    @ConfigurationProperties("wework.setting.defaults")
    public Map<String, String> defaultMap() {
        // LinkedHashMap keeps keys in binding order; without such properties the map stays empty,
        // not null.
        return new LinkedHashMap<>();
    }
}
