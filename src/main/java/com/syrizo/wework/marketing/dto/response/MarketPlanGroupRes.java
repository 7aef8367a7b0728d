/*
 * Carries one market-campaign group-join welcome setting back to callers as a Lombok @Data bean,
 * so getters, setters, equals, hashCode and toString are generated from these fields. It nests
 * label, WeCom account, friend-welcome, selected-chat-room, room-creation and join-reply objects,
 * and Boolean flags sit beside the options they name.
 */
package com.syrizo.wework.marketing.dto.response;

import com.syrizo.wework.dal.marketing.dto.LabelRes;
import com.syrizo.wework.dal.marketing.dto.WeworkRes;
import com.syrizo.wework.marketing.dto.CreateChatRoomConfigDto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 市场活动入群欢迎语表
 * </p>
 *
 */
@Data
public class MarketPlanGroupRes implements Serializable {

    /**
     * Fixes the serialized version, so stored instances still deserialize after compatible field
     * changes.
     */
    private static final long serialVersionUID = 2214767244796618446L;
    /**
     * 主键
     */
    private Long id;

    /**
     * 是否删除
     */
    private Integer isDeleted;

    /**
     * 入群欢迎设置名称
     */
    private String name;


    /**
     * 标签
     */
    private List<LabelRes> labels;

    /**
     * 企微
     */
    private List<WeworkRes> weworks;


    /**
     * 添加好友给用户的备注
     */
    private String addFriendRemark;

    /**
     * 是否显示群名片
     */
    private Boolean isConfigChatRoomCard ;

    /**
     * 加好友欢迎语
     */
    private AddFriendConfigRes addFriendWelcome;

    /**
     * 是否使用选择的群
     */
    private Boolean isUseSelectChatRoom;

    /**
     * 选择的群
     */
    private List<ChatRoomRes> selectChatRoom;


    /**
     * 建群
     */
    private Boolean isUseCreateChatRoom;


    /**
     * Reuses a request-side DTO type, so any change to CreateChatRoomConfigDto also changes this
     * response's shape.
     */
    private CreateChatRoomConfigDto createChatRoomConfig;

    /**
     * 入群欢迎
     */
    private JoinChatRoomReplyRes joinChatRoomWelcome;

}
