package com.syrizo.wework.stub;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * Launcher of a real single-node Kafka broker (spring-kafka-test's embedded broker) on
 * kafka.stub.port, started with the program and the tests. Set kafka.stub.enabled=false to use an
 * outside broker through spring.kafka.bootstrap-servers.
 */
@Configuration
@ConditionalOnProperty(name = "kafka.stub.enabled", havingValue = "true", matchIfMissing = true)
public class EmbeddedKafkaLauncher {

    @Bean
    public EmbeddedKafkaBroker embeddedKafkaBroker(@Value("${kafka.stub.port}") int port) {
        return new EmbeddedKafkaBroker(1, false, 1).kafkaPorts(port);
    }
}
