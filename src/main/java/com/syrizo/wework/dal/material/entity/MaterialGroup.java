/*
 * Maps one material_group row, a named folder for materials within a business and corp,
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
 * 素材分组（material_group 表，商户+企业内分组名唯一，含已删除的）
 */
@Data
@Table(name = "material_group")
public class MaterialGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * The name stays unique per bizId and corpId even on deleted rows. That is why
     * MaterialGroupMapper.insertOrUpdate revives a deleted row of the same name instead of adding
     * a new one.
     */
    private String groupName;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;

    /** 0 正常, 1 已删除 */
    private Integer isDeleted;
}
