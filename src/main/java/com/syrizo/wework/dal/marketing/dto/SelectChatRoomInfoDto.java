/*
 * Lombok bean for a chat room picked by hand for a plan group, together with the WeWork account
 * that belongs to it.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 计划组手动选择的群与其所属企微号
 */
@Data
public class SelectChatRoomInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private String chatRoomId;

    private String chatRoomName;

    /**
     * The account whose nickname and avatar are the next two fields.
     */
    private String weworkId;

    /** 企微号昵称 */
    private String nickname;

    /** 企微号头像 */
    private String avatar;

    /** 企微号已不在群里（或群已移出） */
    private Integer isDeleted;
}
