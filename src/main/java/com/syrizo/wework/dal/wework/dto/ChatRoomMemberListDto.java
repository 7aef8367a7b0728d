/*
 * Holds one chat-room member row for display: the member's wework id, profile fields and group
 * remark, filled by a mapper query and read through Lombok getters.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 群成员列表的一行
 */
@Data
public class ChatRoomMemberListDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String weworkId;

    private String avatar;

    private String nickname;

    /** 群备注 */
    private String remark;

    private String weworkAlias;

    private String province;

    private String city;

    private Integer sex;
}
