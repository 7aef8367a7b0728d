/*
 * Gathers the filter, paging and marketing options for listing chat rooms and turns them into a
 * SingleWeworkInChatRoomListQueryParams through to(). Lombok generates the accessors, equality and
 * toString. to() copies most fields one to one and derives a cutoff date when
 * containsQrcodeEffective is true. The owner query, nickname, alias, all-selected flag, market
 * chat room ids, total count and result id fields are not read by to().
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.SingleWeworkInChatRoomListQueryParams;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.time.DateUtils;

@Data
@ToString
@EqualsAndHashCode
public class SingleWeworkInChatRoomListReqDto implements Serializable {
    /**
     * Fixed so previously serialized instances still deserialize; changing it makes them
     * incompatible.
     */
    private static final long serialVersionUID = -5024243672451658555L;
    /**
     * 机器微信id
     */
    private String robotWeworkId;
    /**
     * 群名称
     */
    private String chatRoomName;
    /**
     * 微信群
     */
    private Set<Long> queryMutilGroupIds;
    /**
     * 微信群主微信id
     */
    private String ownerWeworkId;
    /**
     * 任意群得微信id
     */
    private String ownerWeworkQuery;
    /**
     * 微信群主微信名称
     */
    private String ownerWeworkNickname;
    /**
     * 微信群主微信别名
     */
    private String ownerWeworkAlias;
    /**
     * 群人数最小值
     */
    private Integer memberCountMin;
    /**
     * 群成员数量最大值
     */
    private Integer memberCountMax;
    /**
     * 是否是群主
     */
    private String isOwner;
    /**
     * 微信群角色
     */
    private Integer role;
    /**
     * 微信群ids
     */
    public Set<String> chatRoomIds;

    public Boolean chatRoomIsAllSelected;

    private Integer forMarketPlan;

    private Set<String> marketChatRoomIds;

    private PageDto pageDto;

    /**
     * Not passed on by to(), so setting it does not change the built query parameters.
     */
    private Integer totalCount;

    private List<String> resultChatRoomIds;

    private Integer externalFlag;

    /**
     * 是否包含已退群
     */
    private Boolean containsDel;

    /**
     * 是否包含近7天内有生效的渠道码
     */
    private Boolean containsQrcodeEffective;

    private Long planId;

    /**
     * Builds a fresh params object on each call and leaves this request unchanged.
     */
    public SingleWeworkInChatRoomListQueryParams to() {
        SingleWeworkInChatRoomListQueryParams queryParams = new SingleWeworkInChatRoomListQueryParams();
        queryParams.setRobotWeworkId(this.robotWeworkId);
        queryParams.setChatRoomName(this.chatRoomName);
        queryParams.setQueryMutilGroupIds(this.queryMutilGroupIds);
        queryParams.setOwnerWeworkId(this.ownerWeworkId);
        queryParams.setMemberCountMin(this.memberCountMin);
        queryParams.setMemberCountMax(this.memberCountMax);
        queryParams.setRole(this.role);
        queryParams.setIsOwner(this.isOwner);
        queryParams.setChatRoomIds(this.chatRoomIds);
        queryParams.setPageDto(this.pageDto);
        queryParams.setForMarketPlan(this.forMarketPlan);
        queryParams.setContainsQrcodeEffective(this.containsQrcodeEffective);
        // The null check comes first because unboxing a null Boolean throws NullPointerException.
        // For null or false, no cutoff date is set.
        if (this.containsQrcodeEffective != null && this.containsQrcodeEffective) {
            // The cutoff is taken from the clock at each call. A call at noon gives noon seven
            // days earlier.
            Date oneWeekAgo = DateUtils.addDays(new Date(), -7);
            queryParams.setMarketEffectiveDate(oneWeekAgo);
        }
        queryParams.setExternalFlag(this.externalFlag);
        queryParams.setContainsDel(this.containsDel);
        queryParams.setPlanId(this.planId);

        return queryParams;
    }

}
