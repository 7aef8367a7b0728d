/*
 * Lombok bean for one room-creation config of an active plan group, scoped by business, corp, plan
 * and group.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 生效中的计划组的建群配置
 */
@Data
public class MarketCreateRoomDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 配置id */
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Integer planType;

    private Long planGroupId;

    /**
     * Raw configuration JSON, left unparsed in this bean.
     */
    private String configJson;
}
