/*
 * Lombok bean with the id, code, name and type of a marketing plan, used in selection lists.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 营销计划（选择列表用）
 */
@Data
public class CommonMarketRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String code;

    private String name;

    private Integer type;
}
