/*
 * One row of the add-friend list: contact, account and staff user as nested objects, a status
 * code, request and success times, and failure text.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.marketing.dto.WeworkRes;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 活码加好友列表的一行
 */
@Data
public class MarketAddFriendRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;

    private WeworkRes contact;

    private WeworkRes wework;

    private UserRes userRes;

    /** AddFriendStatusType */
    private Integer status;

    private Date receiveTime;

    private Date successTime;

    private String errorMsg;
}
