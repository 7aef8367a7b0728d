/*
 * Lombok data holder for the plan as the live-code page reads it; @Data supplies getters, setters,
 * equals, hashCode and toString.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 活码页的计划信息：状态（MarketPlanStatus），正常时的名称、模板、人数与分组（name, groupIdStr）
 */
@Data
public class MarketPlanEntryInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer status;

    private Long id;

    private Integer type;

    private String name;

    private Integer templateType;

    private String backgroundImg;

    private Integer numbers;

    /**
     * Each group is a flat string-to-string map, not a typed object, so every value, ids included,
     * travels as text.
     */
    private List<Map<String, String>> groups;
}
