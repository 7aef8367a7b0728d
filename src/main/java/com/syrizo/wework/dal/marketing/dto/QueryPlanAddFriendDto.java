/*
 * Lombok bean for one row of a plan's add-friend list, joining the friend record, the WeWork
 * member who added the contact, and that member's bound employee.
 */
package com.syrizo.wework.dal.marketing.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 活码加好友列表的一行（好友、成员、员工）
 */
@Data
public class QueryPlanAddFriendDto implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private String weworkId;

    private String contactId;

    /** 1 未通过, 2 已通过 */
    private Integer status;

    /** 好友申请的请求id */
    private String applyRequestId;

    private Date receiveTime;

    private Date successTime;

    /** 成员绑定的员工 */
    private Long userId;

    private String weworkNickname;

    private String weworkAvatar;

    private String contactRemark;

    private String contactNickName;

    private String contactAvatar;

    /**
     * Copied for the contact as stored.
     */
    private Integer externalFlag;

    private String corpName;
}
