/*
 * Pairs one member's WeWork ID with the set of chat room IDs chosen for that member, and can check
 * that both are filled in.
 */
package com.syrizo.wework.reply.dto;

import com.google.common.base.Preconditions;

import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class WeworkIdChatRoomIdDto {
    private String weworkId;
    private Set<String> chatRoomIds;

    /**
     * Throws IllegalArgumentException with the matching message if the ID is null or blank or the
     * set is null or empty; the ID is checked first.
     */
    public void validate(){
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId),"成员id不能为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(chatRoomIds),"部分成员选择的群为空");
    }
}
