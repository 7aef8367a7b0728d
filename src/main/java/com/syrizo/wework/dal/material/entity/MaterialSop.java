/*
 * Maps one material_sop row, placing a child material at position seq inside a SOP material,
 * soft-deleted through isDeleted.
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
 * SOP 素材与其子素材（material_sop 表，按 seq 排序）
 */
@Data
@Table(name = "material_sop")
public class MaterialSop implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /** SOP 素材 id */
    private Long materialId;

    /** 子素材 id */
    private Long childMaterialId;

    /** 顺序，从 1 开始 */
    private Integer seq;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
