/*
 * Lombok bean for one member of a plan's chat room. Each coded field (status, join type, quit
 * type) has a text field beside it for display.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 活码群的成员（入群、退群）
 */
@Data
public class ChatRoomMemInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String memberId;

    private String nickname;

    /** 群内备注 */
    private String memberRemark;

    /** 库里 0 在群, 1 已退群；返回时为 ChatRoomMemStatusType */
    private Integer status;

    /**
     * Set separately from status, so changing one through its setter leaves the other unchanged.
     */
    private String statusDesc;

    /** JoinChatRoomType */
    private Integer joinChatRoomType;

    private String joinChatRoomTypeDesc;

    private Date joinChatRoomTime;

    /** ExitChatRoomType */
    private Integer quitChatRoomType;

    private String quitChatRoomTypeDesc;

    /**
     * Read together with quitChatRoomType; both describe the member's exit.
     */
    private Date quitChatRoomTime;
}
