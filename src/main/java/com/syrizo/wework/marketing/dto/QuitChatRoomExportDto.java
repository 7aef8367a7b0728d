/*
 * One row of an exported report on customers leaving a group chat. Each FieldDesc gives the column
 * header and, for the two times, the date pattern.
 */
package com.syrizo.wework.marketing.dto;

import com.syrizo.common.annotation.FieldDesc;

import java.util.Date;

import lombok.Data;

@Data
public class QuitChatRoomExportDto {

    @FieldDesc(desc = "客户")
    private String nickname;

    @FieldDesc(desc = "入群时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date joinChatRoomTime;

    @FieldDesc(desc = "退群时间", dateFormat = "yyyy-MM-dd HH:mm:ss")
    private Date quitChatRoomTime;

    @FieldDesc(desc = "退群方式")
    private String quitChatRoomTypeDesc;
}
