/*
 * Role list request with a fuzzy query string, role ids and paging, turned by to() into a role
 * query parameter object.
 */
package com.syrizo.wework.system.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.permission.dto.RoleQueryParams;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class RoleListReqDto implements Serializable {

    private static final long serialVersionUID = -1237060692801593100L;

    /**
     * 查询条件，模糊查询
     */
    private String query;

    /**
     * 角色id
     */
    private List<Long> ids;

    /**
     * 分页
     */
    private PageDto pageDto;

    /**
     * Builds a new RoleQueryParams from query and pageDto only; the ids list is not copied into
     * it.
     */
    public RoleQueryParams to() {
        RoleQueryParams roleQueryParams = new RoleQueryParams();
        roleQueryParams.setQuery(query);
        roleQueryParams.setPageDto(pageDto);
        return roleQueryParams;
    }
}
