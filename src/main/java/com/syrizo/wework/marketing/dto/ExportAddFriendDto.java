/*
 * One exported add-friend row; each FieldDesc supplies the column header, and the two dates are
 * written in year-to-second format.
 */
package com.syrizo.wework.marketing.dto;

import com.syrizo.common.annotation.FieldDesc;

import java.util.Date;

import lombok.Data;

/**
 * 导出的活码加好友记录
 */
@Data
public class ExportAddFriendDto {
    @FieldDesc(desc = "客户")
    private String contactName;

    @FieldDesc(desc = "成员")
    private String weworkName;

    @FieldDesc(desc = "员工")
    private String userName;

    @FieldDesc(desc = "状态")
    private String status;

    @FieldDesc(desc = "申请时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date receiveTime;

    @FieldDesc(desc = "通过时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date successTime;

    @FieldDesc(desc = "失败原因")
    private String errorMsg;
}
