/*
 * Holds the settings for greeting members who join a group chat. checkParams fills in a default
 * deletion flag, then throws Guava's IllegalArgumentException on the first rule that an active
 * setting breaks.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class JoinChatRoomWelcomeDto implements Serializable {
    private static final long serialVersionUID = 2214767244796618446L;

    /**
     * id
     */
    private Long id;

    /**
     * 0正常 1删除
     */
    private Integer isDeleted;

    /**
     * 时间间隔
     */
    private Integer timeIntervalMin;

    /**
     * Upper bound of the interval; checkParams keeps it at most 7200 and strictly above
     * timeIntervalMin.
     */
    private Integer timeIntervalMax;

    /**
     * 入群欢迎语人数间隔
     */
    private Integer memberInterval;

    /**
     * 是否@群成员
     */
    private Integer isAtMember;

    /**
     * 消息内容
     */
    private List<AutoReplyMessageDto> messageList;

    public void checkParams() {
        if (this.isDeleted == null) {
            this.isDeleted = 0;
        }
        // A record with an id that is marked deleted skips every later check, so a delete needs
        // only id and flag.
        if (this.id != null && this.isDeleted == 1) {
            return;
        }
        Preconditions.checkArgument(this.timeIntervalMin != null && this.timeIntervalMin >= 10, "入群回复间隔最小值必须且最小是10");
        Preconditions.checkArgument(this.timeIntervalMax != null && this.timeIntervalMax <= 7200, "入群回复间隔最大值必须且最大不能超过7200");
        // The comparison is strict, so equal bounds such as 10 and 10 are rejected.
        Preconditions.checkArgument(this.timeIntervalMin < this.timeIntervalMax, "入群回复间隔最小值不能大于最大值");

        Preconditions.checkArgument(this.memberInterval != null && this.memberInterval > 0 && this.memberInterval <= 200, "入群回复人数间隔必须且要大于0小于等于200");
        Preconditions.checkArgument(this.isAtMember != null && (this.isAtMember == 0 || this.isAtMember == 1), "是否@群成员配置参数非法");
        // An empty list fails the same way as a null one.
        Preconditions.checkArgument(this.messageList != null && this.messageList.size() > 0, "发送内容必填");
    }
}
