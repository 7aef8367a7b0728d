/*
 * Resolves a MarketingCondition into the send targets it currently matches. The condition's type
 * picks the path. Chat-room plans load market chat rooms by the group creation window and attach
 * each room's robots from WeworkChatRoomService. Wework plans load market contacts by the
 * friend-pass window and give each contact its weworkId as its single robot. Any other listed type
 * yields an empty list. Both paths take fkId and the selected group ids.
 */
package com.syrizo.wework.wework.groupsend.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.syrizo.wework.dal.marketing.entity.MarketChatRoom;
import com.syrizo.wework.dal.marketing.entity.MarketWeworkContact;
import com.syrizo.wework.dal.marketing.mapper.MarketChatRoomMapper;
import com.syrizo.wework.dal.marketing.mapper.MarketWeworkContactMapper;
import com.syrizo.wework.dto.common.enums.ChatRoomMemberRole;
import com.syrizo.wework.dto.common.enums.MarketingPlanType;
import com.syrizo.wework.msg.common.enums.GroupSendContentType;
import com.syrizo.wework.wework.dto.request.groupsend.MarketingCondition;
import com.syrizo.wework.wework.dto.response.groupsend.RobotDto;
import com.syrizo.wework.wework.dto.response.groupsend.SendTargetDto;
import com.syrizo.wework.wework.groupsend.GroupSendFkBizService;
import com.syrizo.wework.wework.service.WeworkChatRoomService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GroupSendFkBizServiceImpl implements GroupSendFkBizService {

    private static final Logger log = LoggerFactory.getLogger(GroupSendFkBizServiceImpl.class);
    @Autowired
    MarketChatRoomMapper marketChatRoomMapper;

    @Autowired
    MarketWeworkContactMapper marketWeworkContactMapper;

    @Autowired
    WeworkChatRoomService weworkChatRoomService;



    /**
     * A null condition throws NullPointerException on getType, and so does a null returned by
     * MarketingPlanType.getType, because switching on a null enum throws.
     */
    @Override
    public List<SendTargetDto> queryCurrentMatchedTargetByMarketCondition(MarketingCondition condition, Long fkId, Long bizId) {
        log.info("queryCurrentMatchedTargetByMarketCondition with fkId={},condition={}, bizId={}", fkId, condition, bizId);
        switch (MarketingPlanType.getType(condition.getType())) {
            case CHAT_ROOM_DYNAMIC_QRCODE:
                // Only the chat-room path uses bizId, passing it to the robot lookup; contact
                // targets take their robot from the contact row itself.
                return queryChatRoomSendTarget(fkId, condition.getCreateGroupStartTime(), condition.getCreateGroupEndTime(), condition.getSelectedGroup(), bizId);
            case WEWORK_DYNAMIC_QRCODE:
                return queryWeworkSendTarget(fkId, condition.getFriendPassStartTime(), condition.getFriendPassEndTime(), condition.getSelectedGroup());
            default:
                return Lists.newArrayList();
        }
    }

    /**
     * 查询 群单类型下 符合要求的群
     */
    private List<SendTargetDto> queryChatRoomSendTarget(Long fkId, Date startTime, Date endTime, List<Long> groupIds, Long bizId) {
        log.info("queryChatRoomSendTarget fkId={},startTime={},endTime={},groupIds={},bizId={}", fkId, startTime, endTime, groupIds, bizId);
        // A null fkId throws IllegalArgumentException. The order check runs only when both bounds
        // are present, so a window with one bound or none passes. Before is strict, so equal start
        // and end times fail: for example, 10:00 to 10:00 throws.
        Preconditions.checkArgument(fkId != null);
        if (startTime != null && endTime != null) {
            Preconditions.checkArgument(startTime.before(endTime));
        }
        List<MarketChatRoom> marketChatRooms = marketChatRoomMapper.queryCreateByTime(fkId, startTime, endTime, groupIds);
        Set<String> chatRoomIds = marketChatRooms.stream().map(a -> a.getChatRoomId()).collect(Collectors.toSet());
        // Fetches robots for all rooms in one call, with room ids deduplicated by the set, rather
        // than querying per room.
        Map<String, List<RobotDto>> chatRoomId2Robots = weworkChatRoomService.queryChatRoomRobots(chatRoomIds, bizId);
        // Yields one target per chat-room row, in mapper order.
        return marketChatRooms.stream().map(a -> buildSendTargetDtoByChatroom(a, chatRoomId2Robots)).collect(Collectors.toList());
    }

    /**
     * 根据市场群构建sendTarget
     */
    private SendTargetDto buildSendTargetDtoByChatroom(MarketChatRoom marketChatRoom, Map<String, List<RobotDto>> chatRoomId2Robots) {
        // A room absent from the robot map gets whatever get returns for it, which for a standard
        // map is null, so its target carries no robot list.
        List<RobotDto> list = chatRoomId2Robots.get(marketChatRoom.getChatRoomId());
        return new SendTargetDto(list, marketChatRoom.getChatRoomId(), GroupSendContentType.CHAT_ROOM.getValue());
    }

    /**
     * 查询 单呼类型下  符合要求的单呼
     */
    private List<SendTargetDto> queryWeworkSendTarget(Long fkId, Date startTime, Date endTime, List<Long> groupIds) {
        log.info("queryWeworkSendTarget fkId={},startTime={},endTime={},groupIds={}", fkId, startTime, endTime, groupIds);
        // Applies the same argument checks as the chat-room path.
        Preconditions.checkArgument(fkId != null);
        if (startTime != null && endTime != null) {
            Preconditions.checkArgument(startTime.before(endTime));
        }

        List<MarketWeworkContact> marketWeworkContacts = marketWeworkContactMapper.queryAddContactByTime(fkId, startTime, endTime, groupIds);
        // Yields one target per contact row; rows are not merged, even if two of them share a
        // contact id.
        return marketWeworkContacts.stream()
                .map(a -> buildSendTargetDtoByContact(a))
                .collect(Collectors.toList());
    }

    /**
     * 构造sendTargetDto
     */
    private SendTargetDto buildSendTargetDtoByContact(MarketWeworkContact marketWeworkContact) {
        // Each contact target holds exactly one robot, the contact's weworkId with role COMMON, so
        // it has one sender candidate.
        List<RobotDto> list = Lists.newArrayList();
        RobotDto owner = new RobotDto();
        owner.setRobotId(marketWeworkContact.getWeworkId());
        owner.setRole(ChatRoomMemberRole.COMMON);
        list.add(owner);
        return new SendTargetDto(list, marketWeworkContact.getContactId(), GroupSendContentType.CONTACT.getValue());
    }

}
