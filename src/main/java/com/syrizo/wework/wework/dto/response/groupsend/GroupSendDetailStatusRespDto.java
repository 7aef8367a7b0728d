/*
 * Row shape for listing one recipient of a group-send task: sender nickname, receiver details, the
 * delivery state as both a code and a text, and the sent content. Lombok generates every accessor,
 * and nothing here keeps statusValue and status in step.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import java.util.Date;

import lombok.Data;

/**
 * 群发任务的一个接收对象（明细）及其发送状态
 */
@Data
public class GroupSendDetailStatusRespDto {
    private Long id;
    private String sendWeworkNickName;
    /** 接收方类型（GroupSendContentType） */
    private Integer contentType;
    private String receiveName;
    private String receiveAvatar;
    private Integer externalFlag;
    private String corpName;
    /** 状态值（SendStatus） */
    private Integer statusValue;
    /** 状态说明 */
    private String status;
    private Date sendCompleteTime;
    private String remark;
    /** 群发内容（JSON） */
    private String content;
}
