/*
 * Maps one label group: the database id, the group id that labels point to through
 * WeworkLabel.groupId, and its title, with the id assigned by the database.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信标签组（wework_label_group 表）
 */
@Data
@Table(name = "wework_label_group")
public class WeworkLabelGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /** 企业微信的标签组id */
    private String groupId;

    /** 标签组名称 */
    private String title;
}
