/*
 * One row of the auto-accept log: the result code and retry flag of an acceptance, together with
 * the applicant's profile, verification text and times.
 */
package com.syrizo.wework.reply.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 自动通过好友记录的一行
 */
@Data
public class FriendAcceptLogResp implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 0 正常, 1003 通过中, 1004 超时, 其余为链接服务的错误码 */
    private Integer code;

    private String reason;

    /** 1 可重试 */
    private Integer isAllowRetry;

    private Date agreeTime;

    /** 申请人 */
    private String weworkId;

    private String nickname;

    private String displayName;

    private String corpId;

    /** 1 外部联系人, 2 企业内成员 */
    private Integer externalFlag;

    private String corpName;

    private String avatar;

    /** 验证信息 */
    private String content;

    private Date receiveTime;

    /** 0 未通过, 1 已是好友 */
    private Integer status;
}
