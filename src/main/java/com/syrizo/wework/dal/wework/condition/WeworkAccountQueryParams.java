/*
 * Carries the account-list filters, scoped by bizId and corpId, with a PageDto for paging. Lombok
 * @Data generates the accessors, equals and hashCode, so two instances with equal fields compare
 * equal.
 */
package com.syrizo.wework.dal.wework.condition;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 企微号账号列表的查询条件；为空的条件不过滤，pageDto 为空时不分页
 */
@Data
public class WeworkAccountQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 企微号、昵称（模糊） */
    private String accountQuery;

    /** 绑定员工的登录名或昵称：调用方已按它把员工筛进 manageUserIds */
    private String userName;

    private PageDto pageDto;

    private Long bizId;

    private String corpId;

    /** 已绑定列表只要绑定这些员工的 */
    private Set<Long> manageUserIds;
}
