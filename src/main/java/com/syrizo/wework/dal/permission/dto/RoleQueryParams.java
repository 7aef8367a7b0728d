package com.syrizo.wework.dal.permission.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 角色查询条件：ids 为 null 时不按 id 过滤；query 按名称模糊匹配；pageDto 不为空时分页（LIMIT）。
 */
@Data
public class RoleQueryParams implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized parameters readable after fields are added.
     */
    private static final long serialVersionUID = 1L;

    /** 角色id */
    private List<Long> ids;

    private Long bizId;

    /** 名称模糊查询 */
    private String query;

    /** 分页，pageNum 从 1 开始 */
    private PageDto pageDto;
}
