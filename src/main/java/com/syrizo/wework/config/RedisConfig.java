package com.syrizo.wework.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;

/**
 * redisTemplate: 字符串 key, JDK 序列化的 value (登录系统存放的账号与缓存的当前用户);
 * RedisTemplate&lt;String, String&gt;: 字符串 key 和 value, JDK 序列化的 hash value (活码的报警)
 */
@Configuration
public class RedisConfig {

    /**
     * String keys and hash keys, JDK-serialized values and hash values. Values read back as the
     * Java type that was stored, so stored classes must be Serializable. A template left at its
     * defaults would JDK-serialize the keys too, and the same key text would then not match a
     * plain string key.
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new JdkSerializationRedisSerializer());
        template.setHashValueSerializer(new JdkSerializationRedisSerializer());
        return template;
    }

    /**
     * The RedisTemplate&lt;String, String&gt; that is injected by type (Boot's stringRedisTemplate stays for
     * those naming it): string values, and hash values of any Serializable (the marketing warnings).
     */
    @Bean
    @Primary
    public RedisTemplate<String, String> stringValueRedisTemplate(RedisConnectionFactory connectionFactory) {
        RedisTemplate<String, String> template = new RedisTemplate<>();
        template.setConnectionFactory(connectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setValueSerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        // Hash values are JDK-serialized while plain values are strings. A hash value written
        // through Boot's stringRedisTemplate therefore does not read back through this template.
        template.setHashValueSerializer(new JdkSerializationRedisSerializer());
        return template;
    }

    /** 群发任务被禁用的时间窗（Redis hash：任务id → 明细创建时间 "min:max" 毫秒）的 key */
    @Bean
    public String getGroupSendTaskKey(@Value("${spring.redis.key.prefix}") String prefix) {
        // The prefix comes first. For example, prefix "wk:" gives "wk:GROUP_SEND_TASK_DISABLED",
        // and a field value of "1000:2000" means creation times from 1000 to 2000 ms.
        return prefix + "GROUP_SEND_TASK_DISABLED";
    }
}
