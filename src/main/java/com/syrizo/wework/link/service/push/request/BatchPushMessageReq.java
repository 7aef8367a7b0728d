/*
 * Bundles several push items that share one target, type and set of request fields, optionally
 * tied to a scheduled task. validate() first writes the batch's BaseRequest fields, targetId and
 * type onto every item and validates each one. It then checks the batch itself, and requires a
 * task id and send date only when taskType is set.
 */
package com.syrizo.wework.link.service.push.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;
import com.syrizo.wework.link.common_dto.enums.LinkOpType;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@ToString(callSuper = true)
public class BatchPushMessageReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 408211932205695706L;
    private Long taskId;
    private Long detailId;
    private LinkOpType taskType;
    private Date sendDate;
    private int type;
    private String targetId;
    private List<BaseSendReq> list;

    @Override
    public boolean validate() {
        boolean checkContent = false;
        if (CollectionUtils.isNotEmpty(list)) {
            checkContent = true;
            // copy the shared request fields onto each item before validating it
            list.forEach(sendReq -> {
                sendReq.setBizId(getBizId());
                sendReq.setChannelId(getChannelId());
                sendReq.setControl(isControl());
                sendReq.setCorpId(getCorpId());
                sendReq.setOpPlatform(getOpPlatform());
                sendReq.setWeworkId(getWeworkId());
                // Items take the batch targetId, so a blank batch target makes the first item's
                // own targetId check throw before the batch checks below run.
                sendReq.setTargetId(targetId);
                if (sendReq instanceof BaseSendReq) {
                    BaseSendReq baseSendReq = sendReq;
                    baseSendReq.setType(type);
                }
                // A failing item throws IllegalArgumentException out of the loop, and its boolean
                // result is not used. Example: one SendAtReq with no atIds stops validation with
                // the atIds message.
                sendReq.validate();
            });
        }
        if (taskType != null) {
            Preconditions.checkArgument(StringUtils.isNotBlank(targetId), "targetId can not be null or empty");
            Preconditions.checkArgument(taskId != null, "taskId can not be null or empty");
            Preconditions.checkArgument(sendDate != null, "sendDate can not be null or empty");
            return super.validate()
                    && StringUtils.isNotEmpty(targetId)
                    && checkContent
                    && taskId != null
                    && sendDate != null;
        } else {
            Preconditions.checkArgument(StringUtils.isNotBlank(targetId), "targetId can not be null or empty");
            // A null or empty list skips the loop, so with a valid target this returns false
            // instead of throwing.
            return super.validate()
                    && StringUtils.isNotEmpty(targetId)
                    && checkContent;
        }
    }
}
