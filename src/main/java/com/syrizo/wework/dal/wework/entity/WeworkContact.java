/*
 * Maps one contact of one wework account, holding the contact's profile, company, external and
 * zombie-fan flags, a deleted flag and the personal WeChat id. bizId and corpId scope each row,
 * and the same contact under two accounts gives two rows.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信号的联系人（wework_contact 表，一行一个 企微号 × 联系人）
 */
@Data
@Table(name = "wework_contact")
public class WeworkContact implements Serializable {
    /**
     * A fixed id keeps Java serialization compatible as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 所属企业微信号 */
    private String weworkId;

    /** 联系人的企业微信号 */
    private String contactId;

    private String nickname;

    private String avatar;

    private String alias;

    /** 备注名 */
    private String remark;

    /** 性别 */
    private Integer sex;

    private String unionId;

    /** 联系人所在企业的 corpId 与企业名 */
    private String ownerCorpId;

    private String corpName;

    /** 是否外部联系人 */
    private Integer externalFlag;

    /** 是否僵尸粉：1 是 */
    private Integer isZombieFans;

    private String corpId;

    private Long bizId;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;

    /** 联系人的个人微信号 */
    private String wechatId;
}
