package com.syrizo.wework.dto.common.dto.reply;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 自动回复的一条消息；type 为 AutoReplyMessageType，各类型只用其中部分字段。回复以这些消息的 JSON 数组存储。
 */
@Data
public class AutoReplyMessageDto implements Serializable {
    /**
     * Replies are stored as JSON, so this value matters only for Java serialization of the object.
     */
    private static final long serialVersionUID = 1L;

    /** 消息类型 AutoReplyMessageType */
    private Integer type;

    /** 发送前等待（秒） */
    private Integer delay;

    /** 文本内容 */
    private String message;

    /** 图片、链接、语音、视频、文件的地址 */
    private String url;

    /** 语音的 mp3 地址 */
    private String url2;

    private String title;

    /** 语音时长（秒） */
    private Integer duration;

    /** 入群卡片：可拉人进群的企微号及其群 */
    private List<RobotToRoomDto> list;

    /** 入群卡片：群最大人数 */
    private Integer chatRoomMaxMemberCount;

    /** 成员名片 */
    private List<BcardDto> cards;

    /** 名片类型：1 个人, 2 团队 */
    private Integer cardType;
}
