/*
 * One message of a mass-send detail, bundling its unified content, the ids of its task, subtask
 * and detail, the sending account and the receiver, and turning them into a send request for the
 * link service.
 */
package com.syrizo.wework.msg.common.dto;

import com.syrizo.wework.link.service.push.request.BaseSendReq;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 群发明细里的一条消息：内容、所属任务/子任务/明细，发送企微号与接收方（receiveType 为 GroupSendContentType）
 */
@Data
@AllArgsConstructor
public class SendMessageDto {
    /**
     * The all-args constructor takes the fields in this declared order, so reordering them changes
     * every caller's meaning.
     */
    private UniformMsgDto uniformMsgDto;
    private Long taskId;
    private Long subtaskId;
    private Long detailId;
    private String weworkId;
    private Long bizId;
    private String corpId;
    private String targetId;
    private Integer receiveType;
    private Date deadline;

    /** 接收方类型（GroupSendContentType 的值） */
    public int getTargetType() {
        // Auto-unboxing throws NullPointerException when receiveType is null.
        return receiveType;
    }

    /** 转为链接服务的单条发送请求（类型取消息自身的类型）。 */
    public BaseSendReq convert2BaseSendReq() {
        // The message's own type is passed alongside the sending account and receiver type; the
        // request's shape comes from UniformMsgDto.
        return uniformMsgDto.convert2BaseSendReq(uniformMsgDto.getType(), weworkId, receiveType);
    }
}
