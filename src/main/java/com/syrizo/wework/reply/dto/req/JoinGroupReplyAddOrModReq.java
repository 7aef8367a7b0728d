/*
 * Request for creating or modifying a join-group auto-reply: the target chat rooms, a reply
 * time-interval range in seconds, a member-count interval, whether to @ the member, and the
 * messages to send. validate checks these in order and throws IllegalArgumentException at the
 * first rule that fails. The id field is not checked here.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.reply.dto.WeworkIdChatRoomIdDto;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

/**
 * <p>
 * 入群回复添加或修改请求参数
 * </p>
 **/
@Data
public class JoinGroupReplyAddOrModReq implements Serializable {

    private static final long serialVersionUID = -2513210993585832379L;

    /**
     * 自动回复配置 id
     */
    private Long id;

    /**
     * 聊天群
     */
    private List<WeworkIdChatRoomIdDto> chatRoomList;

    /**
     * 入群回复时间间隔最小值（秒）
     */
    private Integer timeIntervalMin;

    /**
     * 入群回复时间间隔最大值（秒）
     */
    private Integer timeIntervalMax;

    /**
     * 入群回复人数间隔
     */
    private Integer memberInterval;

    /**
     * 是否@群成员
     */
    private Integer isAtMember;

    /**
     * 回复消息
     */
    private List<AutoReplyMessageDto> messageList;

    public void validate() {
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(chatRoomList), "没有选择群");

        // Each room entry runs its own validate. This must follow the emptiness check, which also
        // rejects a null list that forEach would fail on.
        chatRoomList.forEach(WeworkIdChatRoomIdDto::validate);

        // Each null check comes before its range check, because comparing a null Integer would
        // unbox it and throw NullPointerException.
        Preconditions.checkArgument(Objects.nonNull(timeIntervalMin), "没有配置入群回复时间间隔最小值");

        Preconditions.checkArgument(timeIntervalMin >= 10, "入群回复时间间隔最小值为10秒");

        Preconditions.checkArgument(Objects.nonNull(timeIntervalMax), "没有配置入群回复时间间隔最大值");

        // The upper limit is 2 × 60 × 60 = 7200 seconds. Min and max are each checked on their own
        // value only; no rule here relates one to the other.
        Preconditions.checkArgument(timeIntervalMax <= (2 * 60 * 60), "入群回复时间间隔最大值为7200秒");

        Preconditions.checkArgument(Objects.nonNull(memberInterval), "没有配置入群回复人数间隔");

        // Together with the next check, the accepted member interval is 1 to 200 inclusive.
        Preconditions.checkArgument(memberInterval >= 1, "入群回复人数间隔最小值为1");

        Preconditions.checkArgument(memberInterval <= 200, "入群回复人数间隔最大值为200");

        // isAtMember is checked only for presence; any integer value passes.
        Preconditions.checkArgument(Objects.nonNull(isAtMember), "没有选择是否@群成员");

        Preconditions.checkArgument(CollectionUtils.isNotEmpty(messageList), "没有设置回复内容");

    }

}
