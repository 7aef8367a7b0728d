/*
 * Paged search request over a robot's chat room members, filterable by name or wework number,
 * mobile, group, friend status and chat room name. to() maps every field one to one into
 * ChatRoomMemberListQueryParams.
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListQueryParams;

import java.io.Serializable;

import lombok.Data;

/**
 * 群列表分页查询参数
 *
 */
@Data
public class ChatRoomMemberListReqDto implements Serializable {

    private static final long serialVersionUID = -5024243672451658555L;

    /**
     * 机器人的weworkId
     */
    private String robotWeworkId;

    /**
     * 按名称、微信号或昵称搜索
     */
    private String weworkQuery;

    /**
     * 按手机号搜索
     */
    private String mobile;

    /**
     * 群主群分组
     */
    private Long groupId;

    /**
     * 是否是好友
     */
    private Boolean inContactList;

    /**
     * 群名字查询
     */
    private String chatRoomName;

    private PageDto pageDto;

    /**
     * Each call returns a new params object; filters left null are copied as null, with no
     * defaults applied here.
     */
    public ChatRoomMemberListQueryParams to(){
        ChatRoomMemberListQueryParams queryParams = new ChatRoomMemberListQueryParams();

        queryParams.setWeworkQuery(weworkQuery);
        queryParams.setMobile(mobile);
        queryParams.setGroupId(groupId);
        queryParams.setInContactList(inContactList);
        queryParams.setRobotWeworkId(robotWeworkId);
        queryParams.setChatRoomName(chatRoomName);
        queryParams.setPageDto(pageDto);

        return queryParams;
    }
}
