/*
 * Carries the room-list filters for one account. They cover name, owner and member-count filters,
 * the account's role and owner flag, group and room id sets, market-plan and QR-code validity
 * switches, bizId and corpId scope, and paging; Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 单个企微号所在群的查询条件；为空的条件不过滤，pageDto 为空时不分页
 */
@Data
public class SingleWeworkInChatRoomListQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robotWeworkId;

    /** 群名（模糊） */
    private String chatRoomName;

    /** 群标签组 */
    private Set<Long> queryMutilGroupIds;

    private String ownerWeworkId;

    private Set<String> ownerWeworkIds;

    private Integer memberCountMin;

    private Integer memberCountMax;

    /** 企微号在群内的角色 */
    private Integer role;

    /** "1" 企微号是群主, "0" 不是 */
    private String isOwner;

    private Set<String> chatRoomIds;

    private PageDto pageDto;

    /** 1 时排除已在营销计划中的群 */
    private Integer forMarketPlan;

    /** true 时只要二维码在有效期内的群 */
    private Boolean containsQrcodeEffective;

    /** 二维码更新时间须晚于此时 */
    private Date marketEffectiveDate;

    private Integer externalFlag;

    /** true 时包含已删除的群 */
    private Boolean containsDel;

    private Long planId;

    private Long bizId;

    private String corpId;
}
