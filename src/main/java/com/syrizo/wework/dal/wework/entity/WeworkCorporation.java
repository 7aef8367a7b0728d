/*
 * Maps one enterprise registered under a merchant: its corpId and name, bizId, creation and update
 * times, and a deleted flag. The surrounding tables carry the same corpId and bizId pair to scope
 * their rows.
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
 * 企业（wework_corporation 表，一行一个商户下的企业）
 */
@Data
@Table(name = "wework_corporation")
public class WeworkCorporation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String corpId;

    private String corpName;

    private Long bizId;

    private Date createTime;

    private Date updateTime;

    private Integer isDeleted;
}
