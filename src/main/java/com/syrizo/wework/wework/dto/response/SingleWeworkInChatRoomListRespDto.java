/*
 * Builds one serializable response row for a chat room as seen from a single robot account. The
 * row carries the room's basics, the owner's identity, the robot's owner and admin flags, QR code
 * freshness and any linked marketing plan. build merges a report-chat-room entity with lookup maps
 * and sets passed in by the caller, while buildSimple fills only the room id, robot id and the two
 * role flags. No state is shared between calls, because every lookup arrives as an argument.
 */
package com.syrizo.wework.wework.dto.response;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMarketDto;
import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Lombok generates the accessors, so the Boolean "is" fields get getters such as getIsAdmin and
 * setters such as setIsAdmin.
 */
@Data
public class SingleWeworkInChatRoomListRespDto implements Serializable {

    private static final long serialVersionUID = -3543960608579545584L;

    /**
     * 企微号的微信id
     */
    private String robotWeworkId;

    /**
     * 微信群id
     */
    private String chatRoomId;

    /**
     * 微信群昵称
     */
    private String chatRoomNickname;

    /**
     * 微信群成员数量
     */
    private int memberCount;

    /**
     * 微信群头像
     */
    private String chatRoomAvatar;

    /**
     * 群主微信id
     */
    private String ownerWeworkId;

    /**
     * 群主微信号
     */
    private String ownerWeworkAlias;

    /**
     * 群主微信昵称
     */
    private String ownerNickname;

    /**
     * 是否群主
     */
    private Boolean isRobotOwner;

    /**
     * 是否群管理
     */
    private Boolean isAdmin;

    /**
     * 是否是系统灌群
     */

    private Boolean isSysytemChatRoom;
    /**
     * 是否已删除
     */
    private Integer isDeleted;

    /**
     * 是否有二维码
     */
    private Boolean hasQrCode;

    /**
     * 二维码是否过期（七天内未更新）
     */
    private Boolean qrcodeExpired;

    /**
     * The plan fields stay null unless marketMap has an entry for this chat room's id.
     */
    private Long planId;
    private String planName;
    private Integer planStatus;
    private String planCode;
    private Integer planWasDeleted;
    private Long planGroupId;
    private String planGroupName;
    private Integer planChatRoomStatus;  //计划群时的状态

    /**
     * robotWeworkId, adminWeworkIds and marketMap must be non-null because they are dereferenced
     * directly. A null ownerInfoMap or bizRobotWeworkIds is tolerated.
     */
    public static SingleWeworkInChatRoomListRespDto build(WeworkReportChatRoom weworkChatRoom,
                                                          String robotWeworkId,
                                                          Map<String, WeworkAliasInfo> ownerInfoMap,
                                                          Set<String> bizRobotWeworkIds,
                                                          Set<String> adminWeworkIds,
                                                          Map<String, ChatRoomMarketDto> marketMap) {
        SingleWeworkInChatRoomListRespDto respDto = new SingleWeworkInChatRoomListRespDto();
        respDto.setChatRoomId(weworkChatRoom.getChatRoomId());
        respDto.setChatRoomNickname(weworkChatRoom.getNickname());
        respDto.setMemberCount(weworkChatRoom.getMemberCount());
        respDto.setChatRoomAvatar(weworkChatRoom.getAvatar());
        respDto.setRobotWeworkId(robotWeworkId);
        respDto.setIsDeleted(weworkChatRoom.getIsDeleted());
        respDto.setHasQrCode(StringUtils.isNotBlank(weworkChatRoom.getQrcode()));
        // Expired means there is no update time, or the update time is earlier than now minus
        // seven days. An update eight days ago counts as expired, while one six days ago does not.
        respDto.setQrcodeExpired(Objects.isNull(weworkChatRoom.getQrcodeUpdateTime()) || DateUtils.addDays(new Date(), -7).after(weworkChatRoom.getQrcodeUpdateTime()));

        String chatRoomOwnerWeworkId = weworkChatRoom.getOwner();
        respDto.setOwnerWeworkId(chatRoomOwnerWeworkId);

        // MapUtils.getObject returns null for a null map or a missing key, and the owner alias and
        // nickname then remain null.
        WeworkAliasInfo ownerInfo = MapUtils.getObject(ownerInfoMap, chatRoomOwnerWeworkId);
        if (ownerInfo != null) {
            respDto.setOwnerWeworkAlias(ownerInfo.getAlias());
            respDto.setOwnerNickname(ownerInfo.getNickname());
        }

        // A null owner simply compares unequal, but a null robotWeworkId would throw here.
        if (robotWeworkId.equals(chatRoomOwnerWeworkId)) {
            respDto.setIsRobotOwner(true);
        } else {
            respDto.setIsRobotOwner(false);
        }

        // The admin flag depends only on whether the robot id is in the given set, not on which
        // room this is.
        if (adminWeworkIds.contains(robotWeworkId)) {
            respDto.setIsAdmin(true);
        } else {
            respDto.setIsAdmin(false);
        }

        // The room is marked as a system room when its owner is one of the business robot ids. A
        // null or empty set yields false.
        if (CollectionUtils.isNotEmpty(bizRobotWeworkIds) && bizRobotWeworkIds.contains(chatRoomOwnerWeworkId)) {
            respDto.setIsSysytemChatRoom(true);
        } else {
            respDto.setIsSysytemChatRoom(false);
        }
        // The lookup is keyed by chat room id, and a missing key leaves all plan fields unset.
        ChatRoomMarketDto chatRoomMarketDto = marketMap.get(weworkChatRoom.getChatRoomId());
        if (Objects.nonNull(chatRoomMarketDto)) {
            respDto.setPlanId(chatRoomMarketDto.getPlanId());
            respDto.setPlanName(chatRoomMarketDto.getPlanName());
            respDto.setPlanStatus(chatRoomMarketDto.getPlanStatus());
            respDto.setPlanCode(chatRoomMarketDto.getPlanCode());
            respDto.setPlanWasDeleted(chatRoomMarketDto.getWasDeleted());
            respDto.setPlanGroupId(chatRoomMarketDto.getPlanGroupId());
            respDto.setPlanGroupName(chatRoomMarketDto.getPlanGroupName());
            respDto.setPlanChatRoomStatus(chatRoomMarketDto.getChatRoomStatus());
        }
        return respDto;
    }

    /**
     * Every other field stays at its default: null for the objects and 0 for memberCount. Callers
     * needing the nickname, owner, QR or plan data must use build.
     */
    public static SingleWeworkInChatRoomListRespDto buildSimple(WeworkReportChatRoom weworkChatRoom,
                                                                String robotWeworkId,
                                                                Set<String> adminWeworkIds) {
        SingleWeworkInChatRoomListRespDto respDto = new SingleWeworkInChatRoomListRespDto();
        respDto.setChatRoomId(weworkChatRoom.getChatRoomId());
        respDto.setRobotWeworkId(robotWeworkId);

        if (robotWeworkId.equals(weworkChatRoom.getOwner())) {
            respDto.setIsRobotOwner(true);
        } else {
            respDto.setIsRobotOwner(false);
        }

        if (adminWeworkIds.contains(robotWeworkId)) {
            respDto.setIsAdmin(true);
        } else {
            respDto.setIsAdmin(false);
        }

        return respDto;
    }
}
