/*
 * Lombok data holder naming one plan group by id and name.
 */
package com.syrizo.wework.marketing.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * 没有可用群的计划组
 */
@Data
public class PlanGroupDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long groupId;

    private String name;
}
