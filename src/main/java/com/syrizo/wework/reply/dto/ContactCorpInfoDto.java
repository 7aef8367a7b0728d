/*
 * Company and avatar of a friend-request applicant, with a flag that tells external contacts from
 * company members.
 */
package com.syrizo.wework.reply.dto;

import lombok.Data;

/**
 * 申请人的企业与头像
 */
@Data
public class ContactCorpInfoDto {
    private String contactId;

    private String corpId;

    private String corpName;

    private String avatar;

    /** 1 外部联系人, 2 企业内成员 */
    private int externalFlag;
}
