/*
 * Pairs the robots able to join a group with that group's maximum member count.
 */
package com.syrizo.wework.dto.common.dto.reply;

import lombok.Data;

import java.util.List;

@Data
public class ReplyJoinGroupCardDto {

    /**
     * 可以进群的机器人列表
     */
    private List<RobotToRoomDto> list;

    /**
     * 群最大人数
     */
    private Integer chatroomMaxMemberCount;
}
