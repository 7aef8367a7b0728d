/*
 * Declares chat-room queries for room details, member lists, room lookup by name, room selection
 * and robots per room. Each takes a request DTO or plain ids and returns response DTOs, entities,
 * strings, sets or maps. The single, multi-select and select-all selection methods build on
 * SingleWeworkInChatRoomListReqDto shapes and also take the caller's CurrentUserInfo. Robot lookup
 * groups its result per chat room id under one account id.
 */
package com.syrizo.wework.wework.service;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountBriefInfoDto;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoom;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.wework.dto.request.ChatRoomInfoReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomMemberListReqDto;
import com.syrizo.wework.wework.dto.request.ChatRoomOwnerReqDto;
import com.syrizo.wework.wework.dto.request.MultiSelectSingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.SingleWeworkInChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.WeworkChatRoomListReqDto;
import com.syrizo.wework.wework.dto.request.chatroom.ChatRoomQueryReqDto;
import com.syrizo.wework.wework.dto.response.ChatRoomMemberListRespDto;
import com.syrizo.wework.wework.dto.response.IdAndNameAvatarDto;
import com.syrizo.wework.wework.dto.response.SingleWeworkInChatRoomListRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomDetailRespDto;
import com.syrizo.wework.wework.dto.response.WeworkChatRoomRespDto;
import com.syrizo.wework.wework.dto.response.groupsend.RobotDto;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WeworkChatRoomService {

    /**
     * Returns one detail DTO, the same type that inChatRoomList returns as a list.
     */
    WeworkChatRoomDetailRespDto detail(ChatRoomInfoReqDto req);

    List<ChatRoomMemberListRespDto> memberList(ChatRoomMemberListReqDto req);

    List<WeworkChatRoomDetailRespDto> inChatRoomList(WeworkChatRoomListReqDto req);

    /**
     * Looks up one member by id alone and returns only an id, name and avatar view.
     */
    IdAndNameAvatarDto memberInfo(String memberId);

    /**
     * Matches rooms by a collection of names and returns room entities rather than response DTOs.
     */
    List<WeworkChatRoom> queryChatRoomListByNames(Collection<String> names);

    /**
     * Returns a String-to-String map for one chat room, scoped by a store id as well.
     */
    Map<String, String> getChatRoomMemberIdRemarkMap(String chatRoomId, String storeId);

    /**
     * 单个微信群列表
     */
    List<SingleWeworkInChatRoomListRespDto> singleWeworkInChatRoomList(SingleWeworkInChatRoomListReqDto reqDto,
                                                                       CurrentUserInfo userInfo);


    /**
     * Takes the same request as singleWeworkInChatRoomList but returns plain strings rather than
     * response DTOs.
     */
    List<String> singleWeworkInChatRoomIds(SingleWeworkInChatRoomListReqDto reqDto, CurrentUserInfo currentUserInfo);

    /**
     * 多个微信群列表
     */
    List<SingleWeworkInChatRoomListRespDto> queryMultiSelectWeworkRoomList(MultiSelectSingleWeworkInChatRoomListReqDto reqDtoList,
                                                                           CurrentUserInfo userInfo);

    /**
     * 处理全选的情况
     */
    Set<String> handleSelectAllChatRoom(SingleWeworkInChatRoomListReqDto reqDto, CurrentUserInfo currentUserInfo);

    /**
     * 群查询列表
     */
    List<WeworkChatRoomRespDto> queryChatRoom(ChatRoomQueryReqDto reqDto);

    /**
     * 群成员列表
     */
    List<WeworkAccountBriefInfoDto> queryChatRoomMember(String chatRoomId, PageDto pageDto);

    /**
     * 群选择列表 多选
     *
     * @param selectAll        是否全选
     * @return 选中群列表
     */
    Set<WeworkAndChatRoomDto> queryChatRoomList(LinkedHashSet<MultiSelectSingleWeworkInChatRoomListReqDto> reqDtoList,
                                                Boolean selectAll,
                                                CurrentUserInfo currentUserInfo);

    /**
     * 查询群对应的机器人
     */
    Map<String, List<RobotDto>> queryChatRoomRobots(Collection<String> chatRoomIdList, Long accountId);

    /**
     * Returns a set, so an owner value that repeats for the request appears only once.
     */
    Set<String> queryChatRoomOwners(ChatRoomOwnerReqDto reqDto);
}
