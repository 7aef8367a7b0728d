/*
 * Holds the id, nickname and alias of one matched member, with accessors generated by Lombok.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 按昵称查到的群成员
 */
@Data
public class WeworkChatRoomMemberDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String memberWeworkId;

    private String memberNickname;

    private String memberWeworkAlias;
}
