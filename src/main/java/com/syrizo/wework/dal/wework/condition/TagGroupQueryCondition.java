/*
 * Carries tag-group search filters to a mapper query. Lombok @Data generates the accessors,
 * equals, hashCode and toString, and serialVersionUID fixes its serialization id.
 */
package com.syrizo.wework.dal.wework.condition;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 标签组查询条件：title 模糊匹配；groupIds 为空时不按组过滤；limit 不为空时分页。
 */
@Data
public class TagGroupQueryCondition implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long bizId;

    private String corpId;

    /** 标签组名称（模糊） */
    private String title;

    /** 标签组id */
    private List<String> groupIds;

    private Integer offset;

    private Integer limit;
}
