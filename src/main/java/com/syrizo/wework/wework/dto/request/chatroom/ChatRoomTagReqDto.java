/*
 * Request to attach labels to a set of group chats, with a check that a caller can run before
 * using it.
 */
package com.syrizo.wework.wework.dto.request.chatroom;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dal.wework.dto.LabelDto;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;

@Data
public class ChatRoomTagReqDto {

    private Set<String> chatRoomIds;

    private List<LabelDto> labelDtoList;

    /**
     * Fails with IllegalArgumentException on the first broken rule, in this order: null or empty
     * chatRoomIds, null or empty labelDtoList, then any label whose group id is null.
     */
    public void validateParams( ) {

        Preconditions.checkArgument( CollectionUtils.isNotEmpty( chatRoomIds ), "请选择要打标签的群" );
        Preconditions.checkArgument( CollectionUtils.isNotEmpty( labelDtoList  ), "请选择标签" );
        // A null element in the list would throw NullPointerException here instead of
        // IllegalArgumentException.
        for (LabelDto labelDto : labelDtoList) {
            Preconditions.checkArgument( Objects.nonNull(labelDto.getGroupId()), "标签不能为空" );
        }

    }
}
