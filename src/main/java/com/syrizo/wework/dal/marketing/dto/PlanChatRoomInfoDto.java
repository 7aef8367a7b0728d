/*
 * Lombok bean for one chat room of a plan, with its join and quit counts. @FieldDesc gives fields
 * a display label, and createTime also gets a date pattern.
 */
package com.syrizo.wework.dal.marketing.dto;

import com.syrizo.common.annotation.FieldDesc;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 活码的群及其入群、退群人数
 */
@Data
public class PlanChatRoomInfoDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @FieldDesc(desc = "群id")
    private String chatRoomId;

    @FieldDesc(desc = "群名称")
    private String nickname;

    @FieldDesc(desc = "分组")
    private String planGroupName;

    /** MarketChatRoomStatus */
    private Integer status;

    @FieldDesc(desc = "入群人数")
    private Integer joinNum;

    @FieldDesc(desc = "退群人数")
    private Integer quitNum;

    @FieldDesc(desc = "加入活码时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date createTime;
}
