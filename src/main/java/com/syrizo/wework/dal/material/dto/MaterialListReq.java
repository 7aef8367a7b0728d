/*
 * Carries the filters and optional paging shared by MaterialMapper's queryList and countList.
 * Several fields, when null, drop their filter.
 */
package com.syrizo.wework.dal.material.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 素材列表查询条件; bizId、corpId、source、userIds 由服务按当前用户填写
 */
@Data
public class MaterialListReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    /**
     * Paired with bizId to scope every query to one business and corp.
     */
    private String corpId;

    /** 来源 */
    private Integer source;

    /** 素材类型，空为全部 */
    private Integer type;

    /** 标题关键字，空为全部 */
    private String title;

    /** 分组 id（-1 未分组），空为全部 */
    private Long groupId;

    /** 可查看的最后修改人 */
    private Set<Long> userIds;

    /** 分页，空为不分页 */
    private PageDto pageDto;
}
