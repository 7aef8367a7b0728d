/*
 * Plan list query: checkParams requires paging, and buildQueryPlanParams copies the name and type
 * filters into mapper parameters.
 */
package com.syrizo.wework.marketing.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.marketing.dto.QueryPlanParams;

import java.io.Serializable;

import lombok.Data;

/**
 * 营销计划列表的请求
 */
@Data
public class QueryRequestDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 名称模糊 */
    private String name;

    private Integer type;

    private PageDto pageDto;

    public void checkParams() {
        // Only paging is required; name and type may be null, which leaves those filters empty.
        Preconditions.checkArgument(pageDto != null, "分页参数不能为空");
    }

    public QueryPlanParams buildQueryPlanParams() {
        // pageDto is not copied here, so paging has to be applied apart from these parameters.
        QueryPlanParams params = new QueryPlanParams();
        params.setName(name);
        params.setType(type);
        return params;
    }
}
