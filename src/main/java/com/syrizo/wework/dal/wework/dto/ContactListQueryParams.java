/*
 * Carries the contact-list filters for one account. They include text, flag and date-range
 * filters, label and contact id sets, and the chat-room member and own-account id sets that are
 * filled before the query runs; Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import lombok.Data;

/**
 * 联系人列表的查询条件；为空的条件不过滤
 */
@Data
public class ContactListQueryParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private String robotWeworkId;

    /** 联系人id、昵称、备注、别名（模糊） */
    private String weworkQuery;

    private String mobile;

    private Integer isZombieFans;

    private Set<String> contactIds;

    private String chatRoomId;

    private String chatRoomName;

    /** true 只要本商户的企微号, false 排除它们 */
    private Boolean isRobotContact;

    /** 标签id，含任一即可 */
    private Set<String> labels;

    private Date becomeFriendStartTime;

    private Date becomeFriendEndTime;

    private Date becomeZombieFansStartTime;

    private Date becomeZombieFansEndTime;

    private Integer externalFlag;

    /** true 时包含已删除的联系人 */
    private Boolean containsDel;

    private Long bizId;

    /** 群成员（chatRoomId 给出时） */
    private Set<String> chatRoomMemberIds;

    /** 本商户的企微号 */
    private Set<String> robotContactIds;
}
