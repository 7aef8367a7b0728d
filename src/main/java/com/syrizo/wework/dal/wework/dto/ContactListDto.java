/*
 * Holds one row of an account's contact list, including friendship dates, the zombie-fan flag,
 * company, label count and shared-room count; Lombok @Data generates the accessors.
 */
package com.syrizo.wework.dal.wework.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 联系人列表的一行
 */
@Data
public class ContactListDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 联系人的企业微信号 */
    private String weworkId;

    private String robotWeworkId;

    private String avatar;

    private String nickname;

    private String remark;

    private String alias;

    private String mobile;

    private Integer sex;

    private String province;

    private String city;

    private Integer isZombieFans;

    /** 与企微号同在的群名，以 , 分隔 */
    private String inChatRoomName;

    private Integer inChatRoomCount;

    private Date becomeFriendTime;

    private Date becomeZombieFansTime;

    private Integer externalFlag;

    private String corpName;

    private Integer labelCount;

    private Integer isDeleted;
}
