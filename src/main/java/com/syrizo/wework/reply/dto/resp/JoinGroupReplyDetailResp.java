/*
 * Carries auto-join-group settings back to a caller: the chosen group chats and their count, an
 * Integer enable flag, a minimum and maximum interval, a members-per-group figure, an at-mention
 * flag and the messages to send. Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.syrizo.wework.reply.dto.resp;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 自动进群管理响应
 */
@Data
public class JoinGroupReplyDetailResp implements Serializable {

    /**
     * A fixed id keeps the serialized form from depending on a version derived from the current
     * fields.
     */
    private static final long serialVersionUID = 834980892497622437L;
    /**
     * id
     */
    private Long id;

    /**
     * 选择入群的群列表
     */
    private List<ChooseChatRoomInfoDto> chatRoomList;

    /**
     * 入群群数量
     */
    private Integer selectChatRoomNum;

    /**
     * 是否开启
     */
    private Integer isEnabled;

    /**
     * 时间间隔最小
     */
    private Integer timeIntervalMin;

    /**
     * 时间间隔最大
     */
    private Integer timeIntervalMax;

    /**
     * 几人一群
     */
    private Integer memberInterval;

    /**
     * 是否艾特群成员
     */
    private Integer isAtMember;

    /**
     * Messages use the same AutoReplyMessageDto type as the add-friend response; null until set.
     */
    private List<AutoReplyMessageDto> messageList;
}
