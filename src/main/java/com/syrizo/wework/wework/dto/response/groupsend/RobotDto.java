/*
 * Plain Lombok pair of one group member's account id and its ChatRoomMemberRole in that group.
 */
package com.syrizo.wework.wework.dto.response.groupsend;

import com.syrizo.wework.dto.common.enums.ChatRoomMemberRole;

import lombok.Data;

/**
 * 群里的一个本商户企微号及其群内角色
 */
@Data
public class RobotDto {

    private String robotId;

    private ChatRoomMemberRole role;
}
