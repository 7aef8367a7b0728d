package com.syrizo.wework.dto.common.dto.system;

import java.io.Serializable;

import lombok.Data;

/**
 * 系统事件消息，发送到平台事件 topic。
 * type is a SystemEventType value; content is the event serialized as JSON.
 */
@Data
public class SystemEventMessage implements Serializable {

    /**
     * The value is fixed so serialized forms stay compatible across field changes.
     */
    private static final long serialVersionUID = 7302846675981843529L;

    /**
     * 事件类型，见 SystemEventType
     */
    private int type;

    /**
     * 事件内容（json）
     */
    private String content;
}
