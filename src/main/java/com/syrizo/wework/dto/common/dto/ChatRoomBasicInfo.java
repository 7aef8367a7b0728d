/*
 * Serializable data holder for one chat room as seen from one enterprise WeChat account; Lombok
 * @Data supplies accessors, equals and hashCode.
 */
package com.syrizo.wework.dto.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群聊基本信息
 */
@Data
public class ChatRoomBasicInfo implements Serializable {
    private static final long serialVersionUID = -5206415950146787417L;

    private String weworkId;

    private String chatRoomId;

    private String nickname;

    private String avatar;

    private String owner;

    /**
     * Boxed Integer, so an unset member count stays null rather than zero.
     */
    private Integer memberCount;

    private Integer isDeleted;
}
