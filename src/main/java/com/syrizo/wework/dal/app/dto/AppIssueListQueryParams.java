/*
 * The single parameter object of AppIssueMapper.queryList and queryCount.
 */
package com.syrizo.wework.dal.app.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

/**
 * 发版记录查询条件；pageDto 为空时不分页
 */
@Data
public class AppIssueListQueryParams {

    private String appId;

    private PageDto pageDto;
}
