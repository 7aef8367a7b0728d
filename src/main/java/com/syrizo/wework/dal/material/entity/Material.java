/*
 * Maps one material row: a typed item with a title, an address and a JSON content payload, scoped
 * by business and corp. isValid records whether the address still works, and isDeleted marks soft
 * deletion.
 */
package com.syrizo.wework.dal.material.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材（material 表）
 */
@Data
@Table(name = "material")
public class Material implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * IDENTITY means the database assigns id on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /** 标题 */
    private String title;

    /** 素材类型 */
    private Integer type;

    /** 素材地址 */
    private String url;

    /** 内容（JSON：url、url2、url3、duration 等） */
    private String content;

    /** 地址是否有效：1 有效 */
    private Integer isValid;

    /** 来源 */
    private Integer source;

    /**
     * Paired with updateBy to record who created and who last changed the row.
     */
    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
