/*
 * Maps one member profile row keyed by wework id, holding alias, name, avatar, region and sex plus
 * an updateTime. Unlike the room relation table it carries no chat room id, so one profile row
 * serves every room the member is in.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群成员的资料（wework_alias_info 表，一行一个企业微信号，由群成员上报同步）
 */
@Data
@Table(name = "wework_alias_info")
public class WeworkAliasInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 成员的企业微信号 */
    private String weworkId;

    private String alias;

    private String nickname;

    private String avatar;

    private String province;

    private String city;

    private Integer sex;

    private Date updateTime;
}
