/*
 * Kafka payload for the common message topic, built through Lombok's builder or setters, with the
 * event itself carried as JSON text.
 */
package com.syrizo.wework.msg.common.kafka;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发往公共消息 topic（kafka.topic.weworkCommonMsg）的消息；content 为事件 JSON
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WeworkCommonMsg {

    /**
     * Event JSON, such as a serialized ApplyFriendEvent.
     */
    private String content;

    /** WeworkCommonMsgType */
    private int msgType;

    /** WeworkSystemEnums 的 name */
    private String subSystem;

    private long timestamp;
}
