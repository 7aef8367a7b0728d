/*
 * Carries one market-campaign mass-send task as a Lombok @Data response bean, holding status
 * codes, time windows, send progress, target groups and message content.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.wework.dto.response.groupsend.MsgGroupSendTaskProcessRespDto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 市场活动群发任务表
 * </p>
 *
 */
@Data
public class MassSendMsgRes implements Serializable {

    /**
     * Fixes the serialized version for Java serialization.
     */
    private static final long serialVersionUID = 2214767244796618446L;
    /**
     * 主键
     */
    private Long id;

    /**
     * 是否删除
     */
    private Integer isDeleted;

    /**
     * 发送时间
     */
    private Date sendTime;

    /**
     * 推送设置
     */
    private Integer sendStatus;

    /**
     * 任务状态
     */
    private Integer taskStatus;

    /**
     * 有效导流总人数
     */
    private Integer peopleCountReach;

    /**
     * Start of the friend-acceptance window; Lombok getters return this mutable Date itself.
     */
    private Date friendPassStartTime;

    /**
     * End of the friend-acceptance window.
     */
    private Date friendPassEndTime;

    /**
     * Start of the group-creation window.
     */
    private Date createGroupStartTime;

    /**
     * End of the group-creation window.
     */
    private Date createGroupEndTime;

    /**
     * 群发进度
     */
    private MsgGroupSendTaskProcessRespDto processDto;

    /**
     * 选择的群
     */
    private List<String> selectedGroup;


    /**
     * Kept apart from selectedGroup; nothing here ties the two lists' length or order.
     */
    private List<Long> selectedGroupIdList;

    /**
     * 群发消息内容
     */
    private List<AutoReplyMessageDto> content;
}
