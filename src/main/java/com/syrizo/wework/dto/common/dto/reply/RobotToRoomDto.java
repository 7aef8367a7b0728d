/*
 * Describes one member account with its chat rooms, given both as bare room ids and as
 * ChatRoomBasicInfo entries.
 */
package com.syrizo.wework.dto.common.dto.reply;

import com.syrizo.wework.dto.common.dto.ChatRoomBasicInfo;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all six fields.
 */
@Data
public class RobotToRoomDto implements Serializable {

    private static final long serialVersionUID = -7575009788869902974L;

    /**
     * 员工微信id
     */
    private String weworkId;

    /**
     * 员工微信昵称
     */
    private String nickname;

    /**
     * 员工微信别名
     */
    private String alias;

    /**
     * 员工微信头像
     */
    private String avatar;

    /**
     * 群id列表
     */
    private List<String> chatRoomIds;


    /**
     * 群基本信息列表
     */
    private List<ChatRoomBasicInfo> chatRoomList;
}
