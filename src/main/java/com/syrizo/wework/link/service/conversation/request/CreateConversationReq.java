/*
 * Request to create a group chat from a list of target ids; unlike its siblings it extends
 * BaseRequest directly, so it carries no chatRoomId.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 群聊创建
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class CreateConversationReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 5723115566428506986L;
    private List<String> targetIds;

    /**
     * targetIds is not checked here; the result is whatever BaseRequest.validate() returns.
     */
    @Override
    public boolean validate() {
        return super.validate();
    }
}
