/*
 * Holds one mass-send message setup and checks it in place through checkParams. The check also
 * fills in defaults and rewrites voice URLs, so callers should run it before reading the content.
 * A failed rule throws IllegalArgumentException from Guava Preconditions with the Chinese message.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dto.common.dto.reply.AutoReplyMessageDto;
import com.syrizo.wework.dto.common.enums.AutoReplyMessageType;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class MassSendMsgConfigDto implements Serializable {
    private static final long serialVersionUID = 2214767244796618446L;

    private Long id;

    private Integer isDeleted;

    private Date sendTime;

    private Integer peopleCountReach;

    private Date friendPassStartTime;

    private Date friendPassEndTime;

    private Date createGroupStartTime;

    private Date createGroupEndTime;

    private List<String> selectedGroup;

    private List<Long> selectedGroupIdList;

    private List<AutoReplyMessageDto> content;

    public void checkParams(Integer type) {
        // A null isDeleted is set to 0, so the comparison below never unboxes null.
        if (isDeleted == null) {
            isDeleted = 0;
        }
        // 编辑删除，不需要校验下面参数
        if (id != null && isDeleted == 1) {
            return;
        }
        // Dynamic QR-code plans need sendTime and an ordered friend-pass window. Any other type
        // needs sendTime or peopleCountReach, or both, and an ordered create-group window.
        if (type == MarketingPlanType.WEWORK_DYNAMIC_QRCODE.getValue()) {
            Preconditions.checkArgument(sendTime != null, "发送时间必填");
            if (friendPassStartTime != null && friendPassEndTime != null) {
                // before is strict, so equal start and end times fail, and a window is checked
                // only when both ends are set.
                Preconditions.checkArgument(friendPassStartTime.before(friendPassEndTime), "开始时间必须小于结束时间");
            }
        } else {
            Preconditions.checkArgument(sendTime != null || peopleCountReach != null, "发送时间和达到人数发送必须选一个");
            if (createGroupStartTime != null && createGroupEndTime != null) {
                Preconditions.checkArgument(createGroupStartTime.before(createGroupEndTime), "开始时间必须小于结束时间");
            }
        }

        // A null or empty list is rejected.
        Preconditions.checkArgument(content != null && content.size() > 0, "发送的消息内容必填");
        for (AutoReplyMessageDto m : content) {
            // 语音消息，url不是silk格式
            if (m.getType() == AutoReplyMessageType.VOICE.getValue() && !m.getUrl().endsWith(".silk")) {
                // The entry is changed in place, so the caller's list now holds url2 in url.
                m.setUrl(m.getUrl2());
            }
        }

    }
}
