/*
 * Holds a contact-list filter for one robot account, plus selection and paging state.
 * buildQueryParams turns the filter fields into a ContactListQueryParams, and checkParams rejects
 * a request that has no robot id; Lombok generates the accessors for every field.
 */
package com.syrizo.wework.wework.dto;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ContactListQueryParams;

import java.util.Date;
import java.util.List;
import java.util.Set;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 企业微信好友查询Dto
 */
@Data
public class WeworkContactQueryDto {

    private String robotWeworkId;
    private String nicknameOrRemarkLike;
    private String mobile;
    private String chatRoomId;
    private String chatRoomName;

    private Set<String> labels;
    private Integer isZombieFans;
    private Set<String> contactIds;
    private Boolean isRobotContact;

    /**
     * 是否全选
     */
    private Boolean isAllSelected;

    /**
     * 查询条件查询出来的结果总数
     */
    private Integer totalCount;
    /**
     * 全选时，去除选中的条目
     */
    private Set<String> notSelectIds;

    /**
     * Both time bounds are passed through unchanged; nothing here checks that start precedes end
     * or that either one is set.
     */
    private Date becomeFriendStartTime;
    private Date becomeFriendEndTime;

    private Date becomeZombieFansStartTime;
    private Date becomeZombieFansEndTime;

    private Integer externalFlag;

    private Boolean containsDel;

    /**
     * 分页参数
     */
    private PageDto pageDto;

    /**
     * Copies each filter field one-to-one onto a new params object, with nicknameOrRemarkLike
     * going to weworkQuery. The selection fields, totalCount, pageDto and resultContactIds are not
     * carried over, so callers must apply them separately.
     */
    public ContactListQueryParams buildQueryParams() {
        final ContactListQueryParams queryParams = new ContactListQueryParams();
        queryParams.setRobotWeworkId(this.robotWeworkId);
        queryParams.setWeworkQuery(this.nicknameOrRemarkLike);
        queryParams.setMobile(this.mobile);
        queryParams.setIsZombieFans(this.isZombieFans);
        queryParams.setContactIds(this.contactIds);
        queryParams.setChatRoomId(this.chatRoomId);
        queryParams.setIsRobotContact(this.isRobotContact);
        queryParams.setLabels(this.labels);
        queryParams.setBecomeFriendStartTime(this.becomeFriendStartTime);
        queryParams.setBecomeFriendEndTime(this.becomeFriendEndTime);
        queryParams.setBecomeZombieFansStartTime(this.becomeZombieFansStartTime);
        queryParams.setBecomeZombieFansEndTime(this.becomeZombieFansEndTime);
        queryParams.setExternalFlag(this.externalFlag);
        queryParams.setChatRoomName(this.chatRoomName);
        queryParams.setContainsDel(this.containsDel);
        return queryParams;
    }

    public void checkParams() {
        // StringUtils.isNotBlank fails for null, "" and whitespace-only ids, so Preconditions
        // throws IllegalArgumentException with this message.
        Preconditions.checkArgument(StringUtils.isNotBlank(robotWeworkId), "机器人微信id不能为空");
    }

    /**
     * 全选时的最终结果id
     */
    private List<String> resultContactIds;
}
