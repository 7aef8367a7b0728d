/*
 * Carries who last changed one add-friend setting of a wework account, and when.
 */
package com.syrizo.wework.dal.reply.dto;

import java.util.Date;

import lombok.Data;

/**
 * 企微号的一项加好友配置（回复、备注或自动通过）的最后修改
 */
@Data
public class AddFriendCommonInfoDto {
    private String weworkId;

    private Date updateTime;

    private Long updaterId;
}
