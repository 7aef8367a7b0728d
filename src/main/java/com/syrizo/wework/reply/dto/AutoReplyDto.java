/*
 * Holds a WeWork ID's reply setting: an enabled flag, the list of reply messages, and the traffic
 * pool's ID and name, with Lombok accessors and constructors.
 */
package com.syrizo.wework.reply.dto;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AutoReplyDto {
    /**
     * 企微ID
     */
    private String weworkId;
    /**
     * 是否启用 0不启用 1启用
     */
    private Integer isEnabled;
    /**
     * 消息数组
     */
    private List<AutoReplyMessageDto> messageList;
    /**
     * 流量池id
     */
    private Long planId;
    /**
     * 流量池名称
     */
    private String planName;
}
