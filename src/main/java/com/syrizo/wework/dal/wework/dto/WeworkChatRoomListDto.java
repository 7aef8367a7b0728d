/*
 * Holds one chat room row together with its tag group.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群列表的一行（取自 wework_report_chat_room）
 */
@Data
public class WeworkChatRoomListDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String chatRoomId;

    private String chatRoomName;

    private Integer chatRoomMemberNum;

    private String chatRoomAvatar;

    private String ownerWeworkId;

    private Long groupId;

    private String groupName;

    /** 群成员企业微信号，以 ; 分隔 */
    private String chatRoomMemberList;
}
