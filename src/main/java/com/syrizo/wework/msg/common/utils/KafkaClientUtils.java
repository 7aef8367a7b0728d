/*
 * Spring component that sends a keyed string message to a topic through the injected
 * KafkaTemplate.
 */
package com.syrizo.wework.msg.common.utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * Kafka 消息发送
 */
@Component
public class KafkaClientUtils {

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    public void sendMessage(String topic, String key, String value) {
        // The returned future is not awaited, so this returns before the broker acknowledges the
        // send.
        kafkaTemplate.send(topic, key, value);
    }
}
