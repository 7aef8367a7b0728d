/*
 * Request asking a terminal to create a room and give it roomName, which must be non-empty.
 */
package com.syrizo.wework.link.service.conversation.request;

import com.google.common.base.Preconditions;
import com.syrizo.wework.link.common_dto.dto.BaseRequest;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 建群并命名
 */
@Data
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = false)
public class CreateRoomAndRenameReq extends BaseRequest implements Serializable {
    private static final long serialVersionUID = 4417395713296213690L;

    String roomName;

    @Override
    public boolean validate() {
        // isNotEmpty lets a whitespace-only name through, unlike the isNotBlank checks on other
        // requests; an empty or null name throws IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.isNotEmpty(roomName), "roomName can not be null or empty");
        return super.validate() && StringUtils.isNotEmpty(roomName);
    }
}
