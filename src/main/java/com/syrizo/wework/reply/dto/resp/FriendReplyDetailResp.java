/*
 * Holds one employee's add-friend auto-reply settings, keyed by weworkId, for return to a caller:
 * Integer on/off flags, wait times, labels and reply messages. Lombok @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.syrizo.wework.reply.dto.resp;

import com.syrizo.wework.dto.common.dto.LabelIdAndNameDto;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 加粉回复详情响应
 */
@Data
public class FriendReplyDetailResp implements Serializable {

    /**
     * A fixed id stops Java serialization from deriving one from the class shape, which would
     * shift whenever a field changes.
     */
    private static final long serialVersionUID = -368934953446769295L;
    /**
     * id
     */
    private Long id;

    /**
     * 员工企微id
     */
    private String weworkId;

    /**
     * 是否启用自动通过好友
     */
    private Integer isEnabled;

    /**
     * 通过时的响应等待时长
     */
    private Integer delayOnAcceptFriend;

    /**
     * 是否启用自动回复
     */
    private Integer isEnableFirstMsgReply;

    /**
     * 首条消息回复等待时间
     */
    private Integer delayOnFirstMsg;

    /**
     * 是否启用新好友打标签
     */
    private Integer isEnableFirstMsgLabel;

    /**
     * Label id and name pairs; left null until set, since nothing here initializes it.
     */
    private List<LabelIdAndNameDto> labels;

    /**
     * Reply messages held in list order; likewise null unless set.
     */
    private List<AutoReplyMessageDto> messageList;
}
