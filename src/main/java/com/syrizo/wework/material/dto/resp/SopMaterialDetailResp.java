/*
 * Lombok data holder for an SOP material with its ordered children; hasPermission starts at 0, so
 * the SOP reads as not editable unless set.
 */
package com.syrizo.wework.material.dto.resp;

import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * SOP 素材及其子素材
 */
@Data
public class SopMaterialDetailResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;

    private Integer type;

    /** 当前用户可否修改：1 可以 */
    private Integer hasPermission = 0;

    /**
     * Updater summary and time refer to the SOP itself, not to its children.
     */
    private SimpleUserInfoDto updater;

    private Date updateTime;

    /** 子素材，按顺序 */
    private List<SimpleMaterialRespDto> materials;
}
