/*
 * Maps one enterprise WeChat label: the database id, the label id, its name, and the groupId that
 * links it to a WeworkLabelGroup row with the same groupId.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信标签（wework_label 表）
 */
@Data
@Table(name = "wework_label")
public class WeworkLabel implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 企业微信的标签id */
    private String labelId;

    /** 标签名称 */
    private String tagName;

    /** 所属标签组id */
    private String groupId;
}
