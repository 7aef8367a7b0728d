/*
 * One message reported by a WeWork account, stored as a document in the Elasticsearch message
 * index; conType and contentType are numeric codes, and only single chat (0), system (1011) and
 * text (2) are named.
 */
package com.syrizo.wework.msg.common.model;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 企微号上报的一条消息（ES 消息索引的文档）
 */
@Data
public class WeworkMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 消息唯一id */
    private String uniqueId;

    private String requestId;

    /** 上报消息的企业微信号 */
    private String weworkId;

    private String corpId;

    /** 会话类型：0 单聊 */
    private Integer conType;

    /** 会话对象id（联系人或群） */
    private String conId;

    private String senderName;

    private String content;

    /** 消息类型：1011 系统消息, 2 文本 */
    private Integer contentType;

    private Date sendTime;

    private Date updateTime;
}
