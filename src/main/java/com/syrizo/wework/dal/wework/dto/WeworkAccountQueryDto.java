/*
 * Carries the account-picker filters, scoped by bizId and corpId, with Lombok @Data generating
 * accessors, equals and hashCode.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.Set;

import lombok.Data;

/**
 * 企微号选择列表的查询条件：这些员工绑定的企微号；为空的条件不过滤
 */
@Data
public class WeworkAccountQueryDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Set<Long> manageUserIds;

    /** 企微号、昵称、别名（模糊） */
    private String weworkQuery;

    private Set<String> queryWeworkIds;

    private Long bizId;

    private String corpId;
}
