/*
 * Holds one add-friend welcome configuration and checks it before use. checkParams first sets a
 * missing isDeleted to 0, then returns at once when an existing record (id set) is marked deleted.
 * Otherwise it requires non-negative delays, 0/1 flags, labels whenever labelling is on, and at
 * least one message. It also turns a null labels list into an empty one, so code that runs after a
 * passing check can iterate labels without a null test. equals, hashCode and toString all cover
 * the same eight fields.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AddFriendConfigDto implements Serializable {

    private static final long serialVersionUID = 2214767244796618446L;

    /**
     * Only matters to validation together with isDeleted: a non-null id plus isDeleted 1 skips
     * every other rule.
     */
    private Long id;
    /**
     * A null value is rewritten to 0 by checkParams, so after a check it is never null; only the
     * value 1 takes the deletion shortcut.
     */
    private Integer isDeleted;

    /**
     * Required and must be zero or more; no upper bound is checked.
     */
    private Integer delayOnAcceptFriend;
    /**
     * Must be exactly 0 or 1; the value 1 makes delayOnFirstMsg required.
     */
    private Integer isEnableFirstMsgReply;
    /**
     * Checked only when isEnableFirstMsgReply is 1; otherwise it may stay null or even negative.
     */
    private Integer delayOnFirstMsg;
    private Integer isEnableFirstMsgLabel;

    /**
     * Every element must be non-blank whenever the list is present, even with labelling switched
     * off.
     */
    private List<String> labels;

    /**
     * Must hold at least one entry; the entries themselves are not inspected here.
     */
    private List<AutoReplyMessageDto> messageList;

    /**
     * Each rule throws IllegalArgumentException through Guava on the first failure, so later
     * fields stay unchecked. The method also mutates isDeleted and labels. Example: id=5,
     * isDeleted=1, all else null returns quietly; id=null, isDeleted=1 runs the full checks.
     */
    public void checkParams() {
        if (isDeleted == null) {
            isDeleted = 0;
        }
        // deleting an existing config needs no further checks
        if (id != null && isDeleted == 1) {
            return ;
        }
        // Each flag is proven non-null before its == 1 test below, so the unboxing on those lines
        // cannot throw NullPointerException.
        Preconditions.checkArgument(delayOnAcceptFriend != null && delayOnAcceptFriend >= 0, "通过验证后x秒发送欢迎语配置参数非法");
        Preconditions.checkArgument((isEnableFirstMsgReply != null && (isEnableFirstMsgReply == 1 || isEnableFirstMsgReply == 0)), "是否在客户主动发消息后发送欢迎语配置参数非法");
        if (isEnableFirstMsgReply == 1) {
            Preconditions.checkArgument((delayOnFirstMsg != null && delayOnFirstMsg >= 0), "选择客户主动发消息后x秒发欢迎语后，延迟时间必填");
        }
        Preconditions.checkArgument((isEnableFirstMsgLabel != null && (isEnableFirstMsgLabel == 1 || isEnableFirstMsgLabel == 0)), "是否给客户打标签参数非法");
        if (isEnableFirstMsgLabel == 1) {
            Preconditions.checkArgument(labels != null && labels.size() > 0, "选择给客户打标签后标签组必须配置");
        }
        // A null list can only reach here with labelling off, since flag 1 with null labels
        // already failed above.
        if(labels == null){
            labels = new ArrayList<>();
        }else {
            // isNotBlank rejects null, empty and whitespace-only ids alike.
            labels.forEach(item-> Preconditions.checkArgument(StringUtils.isNotBlank(item), "标签组中的id参数不能是null"));
        }
        Preconditions.checkArgument((messageList != null && messageList.size() > 0), "欢迎语内容必填");
    }

    public Long getId() {
        return this.id;
    }

    public Integer getIsDeleted() {
        return this.isDeleted;
    }

    public Integer getDelayOnAcceptFriend() {
        return this.delayOnAcceptFriend;
    }

    public Integer getIsEnableFirstMsgReply() {
        return this.isEnableFirstMsgReply;
    }

    public Integer getDelayOnFirstMsg() {
        return this.delayOnFirstMsg;
    }

    public Integer getIsEnableFirstMsgLabel() {
        return this.isEnableFirstMsgLabel;
    }

    public List<String> getLabels() {
        return this.labels;
    }

    public List<AutoReplyMessageDto> getMessageList() {
        return this.messageList;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    public void setIsDeleted(final Integer isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setDelayOnAcceptFriend(final Integer delayOnAcceptFriend) {
        this.delayOnAcceptFriend = delayOnAcceptFriend;
    }

    public void setIsEnableFirstMsgReply(final Integer isEnableFirstMsgReply) {
        this.isEnableFirstMsgReply = isEnableFirstMsgReply;
    }

    public void setDelayOnFirstMsg(final Integer delayOnFirstMsg) {
        this.delayOnFirstMsg = delayOnFirstMsg;
    }

    public void setIsEnableFirstMsgLabel(final Integer isEnableFirstMsgLabel) {
        this.isEnableFirstMsgLabel = isEnableFirstMsgLabel;
    }

    public void setLabels(final List<String> labels) {
        this.labels = labels;
    }

    public void setMessageList(final List<AutoReplyMessageDto> messageList) {
        this.messageList = messageList;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AddFriendConfigDto)) return false;
        final AddFriendConfigDto other = (AddFriendConfigDto) o;
        // Asking the other object lets a subclass that narrows canEqual refuse equality in both
        // directions.
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$isDeleted = this.getIsDeleted();
        final Object other$isDeleted = other.getIsDeleted();
        if (this$isDeleted == null ? other$isDeleted != null : !this$isDeleted.equals(other$isDeleted)) return false;
        final Object this$delayOnAcceptFriend = this.getDelayOnAcceptFriend();
        final Object other$delayOnAcceptFriend = other.getDelayOnAcceptFriend();
        if (this$delayOnAcceptFriend == null ? other$delayOnAcceptFriend != null : !this$delayOnAcceptFriend.equals(other$delayOnAcceptFriend))
            return false;
        final Object this$isEnableFirstMsgReply = this.getIsEnableFirstMsgReply();
        final Object other$isEnableFirstMsgReply = other.getIsEnableFirstMsgReply();
        if (this$isEnableFirstMsgReply == null ? other$isEnableFirstMsgReply != null : !this$isEnableFirstMsgReply.equals(other$isEnableFirstMsgReply))
            return false;
        final Object this$delayOnFirstMsg = this.getDelayOnFirstMsg();
        final Object other$delayOnFirstMsg = other.getDelayOnFirstMsg();
        if (this$delayOnFirstMsg == null ? other$delayOnFirstMsg != null : !this$delayOnFirstMsg.equals(other$delayOnFirstMsg))
            return false;
        final Object this$isEnableFirstMsgLabel = this.getIsEnableFirstMsgLabel();
        final Object other$isEnableFirstMsgLabel = other.getIsEnableFirstMsgLabel();
        if (this$isEnableFirstMsgLabel == null ? other$isEnableFirstMsgLabel != null : !this$isEnableFirstMsgLabel.equals(other$isEnableFirstMsgLabel))
            return false;
        final Object this$labels = this.getLabels();
        final Object other$labels = other.getLabels();
        if (this$labels == null ? other$labels != null : !this$labels.equals(other$labels)) return false;
        final Object this$messageList = this.getMessageList();
        final Object other$messageList = other.getMessageList();
        if (this$messageList == null ? other$messageList != null : !this$messageList.equals(other$messageList))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof AddFriendConfigDto;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        // Each field shifts the running value by 59 and adds its hash, or 43 for null; reordering
        // fields changes every resulting hash.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $isDeleted = this.getIsDeleted();
        result = result * PRIME + ($isDeleted == null ? 43 : $isDeleted.hashCode());
        final Object $delayOnAcceptFriend = this.getDelayOnAcceptFriend();
        result = result * PRIME + ($delayOnAcceptFriend == null ? 43 : $delayOnAcceptFriend.hashCode());
        final Object $isEnableFirstMsgReply = this.getIsEnableFirstMsgReply();
        result = result * PRIME + ($isEnableFirstMsgReply == null ? 43 : $isEnableFirstMsgReply.hashCode());
        final Object $delayOnFirstMsg = this.getDelayOnFirstMsg();
        result = result * PRIME + ($delayOnFirstMsg == null ? 43 : $delayOnFirstMsg.hashCode());
        final Object $isEnableFirstMsgLabel = this.getIsEnableFirstMsgLabel();
        result = result * PRIME + ($isEnableFirstMsgLabel == null ? 43 : $isEnableFirstMsgLabel.hashCode());
        final Object $labels = this.getLabels();
        result = result * PRIME + ($labels == null ? 43 : $labels.hashCode());
        final Object $messageList = this.getMessageList();
        result = result * PRIME + ($messageList == null ? 43 : $messageList.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AddFriendConfigDto(id=" + this.getId() + ", isDeleted=" + this.getIsDeleted() + ", delayOnAcceptFriend=" + this.getDelayOnAcceptFriend() + ", isEnableFirstMsgReply=" + this.getIsEnableFirstMsgReply() + ", delayOnFirstMsg=" + this.getDelayOnFirstMsg() + ", isEnableFirstMsgLabel=" + this.getIsEnableFirstMsgLabel() + ", labels=" + this.getLabels() + ", messageList=" + this.getMessageList() + ")";
    }
}
