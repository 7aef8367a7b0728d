/*
 * One row of the add-friend config list: a WeWork account's profile and online flag, with its
 * welcome message, auto-accept and auto-remark settings, and who last updated them and when.
 */
package com.syrizo.wework.reply.dto.resp;

import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;
import com.syrizo.wework.reply.dto.AutoAcceptDto;
import com.syrizo.wework.reply.dto.AutoRemarkDto;
import com.syrizo.wework.reply.dto.AutoReplyDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 加好友配置列表的一行：企微号及其欢迎语、自动通过、自动备注
 */
@Data
public class FriendReplyConfigResp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 欢迎语 id */
    private Long id;

    private String weworkId;

    /** 1 在线, 0 不在线 */
    private Integer isOnline;

    private String nickname;

    private String avatar;

    private String alias;

    private AutoReplyDto autoReply;

    private AutoAcceptDto autoAccept;

    private AutoRemarkDto autoRemark;

    private SimpleUserInfoDto updater;

    private Date updateTime;
}
