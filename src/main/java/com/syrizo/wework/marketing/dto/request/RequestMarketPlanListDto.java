/*
 * Plan picker request carrying either an id or a name with paging; nothing is validated here.
 */
package com.syrizo.wework.marketing.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;

import lombok.Data;

/**
 * 选择营销计划的请求：按 id，或按名称分页
 */
@Data
public class RequestMarketPlanListDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private PageDto pageDto;
}
