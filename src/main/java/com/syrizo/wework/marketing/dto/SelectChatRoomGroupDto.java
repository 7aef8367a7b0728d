/*
 * Carries a robot's weworkId and the chat rooms picked for it. checkParams throws
 * IllegalArgumentException on a blank id, a null or empty list, or a blank entry.
 */
package com.syrizo.wework.marketing.dto;

import com.google.common.base.Preconditions;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class SelectChatRoomGroupDto {
    private String weworkId;

    private List<String> chatRoomIds;

    public void checkParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "选群的机器人weworkId不能为空");
        Preconditions.checkArgument(chatRoomIds != null && chatRoomIds.size() > 0, "选择的群不能为空");
        chatRoomIds.forEach(id -> {
            Preconditions.checkArgument(StringUtils.isNotBlank(id), "选择的群列表中chatRoomId 不能是null");
        });

    }
}
