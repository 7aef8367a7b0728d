/*
 * Validates a batch of received messages for one wework account, then stamps each message with the
 * batch's corpId and the current time.
 */
package com.syrizo.wework.wework.dto.message;

import com.google.common.base.Preconditions;
import com.syrizo.wework.msg.common.model.WeworkMessage;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 接收消息同步内网dto
 *
 */
@Data
public class MessageSyncDto {

    private String weworkId;

    private List<WeworkMessage> messageList;

    private String corpId;

    public void validate(){
        Preconditions.checkArgument(StringUtils.isNotBlank(this.weworkId), "weworkId not null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(this.messageList), "messageList not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.corpId), "corpId not null");
        // Runs only after all three checks pass, since a failed check throws
        // IllegalArgumentException; each message gets its own new Date.
        this.messageList.forEach(t -> {
            t.setCorpId(this.corpId);
            t.setUpdateTime(new Date()); //先赋默认值
        });
    }

}
