/*
 * Lombok data holder for one material as listed, shown in detail or nested in an SOP; the three
 * addresses and the duration mirror MaterialContentDto, whose of() fills them.
 */
package com.syrizo.wework.material.dto.resp;

import com.syrizo.wework.dto.common.dto.SimpleUserInfoDto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 素材（列表项、详情中的素材、SOP 子素材）
 */
@Data
public class SimpleMaterialRespDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String title;

    private Integer type;

    /** 发送用地址 */
    private String url;

    /** 预览地址 */
    private String url2;

    /** 原始地址 */
    private String url3;

    /** 时长（秒） */
    private Long duration;

    /** 地址是否有效：1 有效 */
    private Integer isValid;

    /** 当前用户可否修改：1 可以 */
    private Integer hasPermission = 0;

    /**
     * Id of the last updater, held next to the updater summary object below.
     */
    private Long updaterId;

    /**
     * Summary of the last updater, in the SimpleUserInfoDto shape.
     */
    private SimpleUserInfoDto updater;

    private Date updateTime;
}
