/*
 * Maps one material_group_relation row, linking a material to a group within a business and corp.
 * Changes are recorded by soft-deleting old rows and adding new ones.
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
 * 素材所属分组（material_group_relation 表；groupId 为 -1 表示未分组）
 */
@Data
@Table(name = "material_group_relation")
public class MaterialGroupRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long groupId;

    /**
     * A material can gather several relation rows over time.
     * MaterialGroupRelationMapper.selectByMatId returns the newest of them, whether deleted or
     * not.
     */
    private Long materialId;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
