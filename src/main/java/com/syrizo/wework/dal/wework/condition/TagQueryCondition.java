/*
 * Carries tag search filters to a mapper query. Unlike the tag-group condition it has no paging
 * fields, and Lombok @Data generates its accessors.
 */
package com.syrizo.wework.dal.wework.condition;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 标签查询条件：tagName 模糊匹配；groupIds 为空时不按组过滤。
 */
@Data
public class TagQueryCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long bizId;

    private String corpId;

    /** 标签组id */
    private List<String> groupIds;

    /** 标签名称（模糊） */
    private String tagName;
}
