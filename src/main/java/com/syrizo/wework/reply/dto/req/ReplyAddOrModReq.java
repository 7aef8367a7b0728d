/*
 * Request to add or edit a member's welcome-message settings: the delay after accepting a friend,
 * whether a customer's early message triggers a welcome reply or labeling, and the labels and
 * messages to use. validate() throws IllegalArgumentException at the first failing rule.
 */
package com.syrizo.wework.reply.dto.req;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;

@Data
public class ReplyAddOrModReq implements Serializable {
    private static final long serialVersionUID = -2224787455198641762L;
    /**
     * 成员微信ID
     */
    private String weworkId;

    /**
     * 成员微信ID列表
     */
    private Set<String> weworkIds;

    /**
     * 通过验证后等待多少秒发送欢迎语
     */
    private Integer delayOnAcceptFriend;

    /**
     * 客户提前发消息，是否发送欢迎语：1是，0否
     */
    private int isEnableFirstMsgReply;

    /**
     * 客户提前发消息后发送欢迎语等待多少秒
     */
    private Integer delayOnFirstMsg;

    /**
     * 客户提前发消息，是否给客户打标签：1是，0否
     */
    private int isEnableFirstMsgLabel;

    /**
     * 客户标签id列表
     */
    private Set<String> labelIds;

    /**
     * 欢迎语消息内容
     */
    private List<AutoReplyMessageDto> messageList;

    public void validate() {
        Preconditions.checkArgument(Objects.nonNull(delayOnAcceptFriend), "没有设置通过验证后等待多少秒发送欢迎语");
        // The int flags default to 0, so an unset flag passes as disabled; any value other than 0
        // or 1 is rejected.
        Preconditions.checkArgument(isEnableFirstMsgReply == 1 || isEnableFirstMsgReply == 0, "没有设置客户提前发消息，是否发送欢迎语");
        Preconditions.checkArgument(isEnableFirstMsgLabel == 1 || isEnableFirstMsgLabel == 0, "没有设置客户提前发消息，是否给客户打标签");
        Preconditions.checkArgument(Objects.nonNull(delayOnFirstMsg), "没有设置客户提前发消息等待多少秒发送欢迎语");
        // The null checks run first because these comparisons unbox the Integer delays, and a null
        // would throw NullPointerException. Both delays must lie in 3 to 7200 seconds inclusive.
        Preconditions.checkArgument(delayOnAcceptFriend <= 7200, "通过验证后发送欢迎语最大值为7200秒");
        Preconditions.checkArgument(delayOnAcceptFriend >= 3, "通过验证后发送欢迎语最小值为3秒");
        Preconditions.checkArgument(delayOnFirstMsg >= 3, "客户提前发消息后发送欢迎语最小值为3秒");
        Preconditions.checkArgument(delayOnFirstMsg <= 7200, "客户提前发消息后发送欢迎语最大值为7200秒");
        // Labels are required only when labeling is enabled; with the flag at 0, a null or empty
        // set is accepted.
        if (this.isEnableFirstMsgLabel == 1) {
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(labelIds),"没有选择标签");
        }
    }
}
