/*
 * Holds one account's view of one chat room.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 企微号所在群的基本信息（取自 wework_report_chat_room）；equals/hashCode 比较全部字段。
 */
@Data
public class ChatRoomBasicInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 上报该群的企业微信号 */
    private String robotWeworkId;

    /**
     * Because equals covers every field, the same chatRoomId reported by two accounts stays as two
     * entries in a Set.
     */
    private String chatRoomId;

    private String nickname;

    private String avatar;

    private Integer memberCount;

    /** 0 正常, 1 已删除 */
    private Integer wasDeleted;
}
