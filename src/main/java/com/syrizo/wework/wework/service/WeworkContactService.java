/*
 * Declares contact queries: account info lists, contact detail lists with a separate count query,
 * contacts by label, contacts inside chat rooms, multi-select lists for a current user, and a
 * friendship status lookup. Most methods take one query DTO and return a list of response DTOs.
 */
package com.syrizo.wework.wework.service;

import com.syrizo.wework.dal.marketing.dto.ContactLabelResDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.wework.dto.WeworkContactQueryDto;
import com.syrizo.wework.wework.dto.WeworkContactResDto;
import com.syrizo.wework.wework.dto.WeworkQueryReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectWechatContactListReqDto;
import com.syrizo.wework.wework.dto.request.QueryContactLabelDto;
import com.syrizo.wework.wework.dto.request.WeworkContactInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.enums.FriendshipEnum;

import java.util.List;

/**
 * 微信联系人
 *
 */
public interface WeworkContactService {

    /**
     * 获取微信信息
     */
    List<WeworkAccountInfoDto> queryWeworkAccountList(WeworkQueryReqDto req);

    /**
     * 联系人明细列表
     */
    List<WeworkContactResDto> queryWechatContactList(WeworkContactQueryDto queryDto);
    /**
     * 联系人明细列表总数
     */
    List<String> queryCountContactList(WeworkContactQueryDto queryDto);

    /**
     * 根据先生标签ID，获取联系人列表
     */
    List<ContactLabelResDto> queryContactLabelList(QueryContactLabelDto queryDto);

    /**
     * 查询机器人在群里的联系人信息
     */
    List<WeworkChatRoomRespDto> queryContactInChatRoom(WeworkContactInChatRoomListReqDto reqDto);

    /**
     * 多个微信联系人列表
     */
    List<WeworkContactResDto> queryMultiSelectWechatContactList(MultiSelectWechatContactListReqDto reqDtoList,
                                                                CurrentUserInfo userInfo);

    /**
     * Reuses QueryContactLabelDto, the label query's request type, but returns a single
     * FriendshipEnum value instead of a list.
     */
    FriendshipEnum queryContactStatus(QueryContactLabelDto queryDto);
}
