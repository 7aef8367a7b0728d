/*
 * Lombok data holder for one merchant's material groups along with whether the current user may
 * manage them.
 */
package com.syrizo.wework.material.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 商户的素材分组
 */
@Data
public class MaterialGroupResp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Merchant id and display name this group list belongs to.
     */
    private Long bizId;

    private String bizName;

    /** 可否管理分组：1 可以 */
    private Integer hasPermission;

    /** 第一个为“未分组”（-1） */
    private List<SimpleMaterialGroupDto> groups;
}
