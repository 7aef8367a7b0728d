/*
 * Builds a chat-room detail response from one reported room record plus lookup data: the member
 * profiles, the contacts keyed by member id, the set of company-side account ids and the room
 * relations keyed by member id. Room-level fields are copied first, and the QR code and validation
 * mode are filtered on the way. Each member is then turned into an IdAndNameAvatarDto whose owner,
 * manager and interior flags drive the final ordering of the member list.
 */
package com.syrizo.wework.wework.dto.response;

import com.google.common.collect.Sets;
import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;
import com.syrizo.wework.dal.wework.entity.WeworkContact;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class WeworkChatRoomDetailRespDto implements Serializable {

    private static final long serialVersionUID = -3543960608579545584L;
    /**
     * 内部群id
     */
    private String chatRoomId;
    /**
     * 群昵称
     */
    private String chatRoomNickname;
    /**
     * 群二维码
     */
    private String qrcode;
    /**
     * 群头像
     */
    private String chatRoomAvatar;
    /**
     * 群公告
     */
    private String chatRoomNotice;
    /**
     * 群是否已经解散
     */
    private Integer wasDeleted;
    /**
     * 内部群群主Id
     */
    private String owner;
    /**
     * 群主的群昵称
     */
    private String ownerNickname;
    /**
     * 群主号码的备注名称
     */
    private String ownerWeworkAlias;
    /**
     * 群主是否客服号 true-是 false-不是
     */
    private Boolean isRobotOwner;
    /**
     * 群成员列表
     */
    private List<IdAndNameAvatarDto> memberList;
    /**
     * 群成员数量
     */
    private int memberCount;
    /**
     * 入群验证方式，仅保留 0 和 2，2-管理员审核后，用户才能加入群聊
     */
    private Integer groupValidation;
    /**
     * Whitelist of validation modes that may be exposed; any other value, null included, leaves
     * groupValidation unset in the response.
     */
    private static final Set<Integer> groupValidationValues = Sets.newHashSet(2, 0);


    /**
     * Only lastedWeworkChatRoom is read unconditionally, and roomRelationMap is queried once per
     * member. bizAllWeworkAccount decides both the owner's robot flag and each member's interior
     * flag. A null or empty bizAllWeworkAccount makes every such flag false or 0.
     */
    public static WeworkChatRoomDetailRespDto from(WeworkReportChatRoom lastedWeworkChatRoom,
                                                   List<WeworkAliasInfo> memberInfoList,
                                                   Map<String, WeworkContact> contactMap,
                                                   Set<String> bizAllWeworkAccount,
                                                   Map<String, WeworkChatRoomRelation> roomRelationMap) {
        WeworkChatRoomDetailRespDto weworkChatRoomDetailRespDto = new WeworkChatRoomDetailRespDto();
        weworkChatRoomDetailRespDto.setChatRoomId(lastedWeworkChatRoom.getChatRoomId());
        // 2-管理员审核后，用户才能加入群聊,2不显示群二维码
        weworkChatRoomDetailRespDto.setQrcode(lastedWeworkChatRoom.getQrcode());
        // The QR code is cleared when joining needs admin approval (mode 2).
        if (null != lastedWeworkChatRoom.getGroupValidation() && 2 == lastedWeworkChatRoom.getGroupValidation()) {
            weworkChatRoomDetailRespDto.setQrcode(null);
        }
        //群人数超过200人，不显示群二维码
        if (null != lastedWeworkChatRoom.getMemberCount() && lastedWeworkChatRoom.getMemberCount() > 200) {
            // The QR code is also cleared for large rooms: a member count of 201 clears it, while
            // exactly 200 keeps it.
            weworkChatRoomDetailRespDto.setQrcode(null);
        }
        weworkChatRoomDetailRespDto.setChatRoomNickname(lastedWeworkChatRoom.getNickname());
        weworkChatRoomDetailRespDto.setChatRoomAvatar(lastedWeworkChatRoom.getAvatar());
        weworkChatRoomDetailRespDto.setChatRoomNotice(lastedWeworkChatRoom.getNotice());
        weworkChatRoomDetailRespDto.setWasDeleted(lastedWeworkChatRoom.getIsDeleted());
        weworkChatRoomDetailRespDto.setOwner(lastedWeworkChatRoom.getOwner());
        if (groupValidationValues.contains(lastedWeworkChatRoom.getGroupValidation())) {
            // The value is copied only when it is 0 or 2, so a mode such as 1 reaches the client
            // as null.
            weworkChatRoomDetailRespDto.setGroupValidation(lastedWeworkChatRoom.getGroupValidation());
        }

        //设置判断群主是否是客服
        if (CollectionUtils.isNotEmpty(bizAllWeworkAccount) && bizAllWeworkAccount.contains(lastedWeworkChatRoom.getOwner())) {
            // The owner counts as a company account only when its id is in the non-empty account
            // set.
            weworkChatRoomDetailRespDto.setIsRobotOwner(true);
        } else {
            weworkChatRoomDetailRespDto.setIsRobotOwner(false);
        }
        List<IdAndNameAvatarDto> memberList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(memberInfoList)) {
            for (WeworkAliasInfo memberInfo : memberInfoList) {
                IdAndNameAvatarDto idAndNameAvatarDto = new IdAndNameAvatarDto();
                idAndNameAvatarDto.setMemberWeworkId(memberInfo.getWeworkId());
                idAndNameAvatarDto.setMemberWeworkAlias(memberInfo.getAlias());
                // A blank nickname becomes "" rather than null, which keeps the final name
                // comparison in the sort from meeting a null.
                idAndNameAvatarDto.setMemberName(StringUtils.isNotBlank(memberInfo.getNickname()) ? memberInfo.getNickname() : "");
                idAndNameAvatarDto.setMemberAvatar(memberInfo.getAvatar());
                idAndNameAvatarDto.setMemberProvince(memberInfo.getProvince());
                idAndNameAvatarDto.setMemberCity(memberInfo.getCity());
                WeworkChatRoomRelation roomRelation = roomRelationMap.get(memberInfo.getWeworkId());
                // Members without a relation row keep a null remark and manager value.
                if(Objects.nonNull(roomRelation)){
                    idAndNameAvatarDto.setMemberRemark(roomRelation.getMemberRemark());
                    idAndNameAvatarDto.setIsRoomManager(roomRelation.getRole().intValue());
                }
                memberList.add(idAndNameAvatarDto);


                //备注名称的查询
                if (MapUtils.isNotEmpty(contactMap)) {
                    // isContact ends up true only when a contact exists for this member id. The
                    // contact remark is copied only in that case.
                    WeworkContact wechatContact = contactMap.get(memberInfo.getWeworkId());
                    if (Objects.nonNull(wechatContact)) {
                        //设置该员工和企业微信号好友关系
                        idAndNameAvatarDto.setRemark(wechatContact.getRemark());
                        idAndNameAvatarDto.setIsContact(true);
                    } else {
                        idAndNameAvatarDto.setIsContact(false);
                    }
                } else {
                    idAndNameAvatarDto.setIsContact(false);
                }

                // Interior is 1 for ids in the company account set and 0 otherwise. The sort
                // negates this value so that 1 ranks before 0.
                if (CollectionUtils.isNotEmpty(bizAllWeworkAccount) && bizAllWeworkAccount.contains(memberInfo.getWeworkId())) {
                    idAndNameAvatarDto.setInterior(1);
                }else {
                    idAndNameAvatarDto.setInterior(0);
                }
                // Owner gets 1 and everyone else 2, so ascending order on this field puts the
                // owner first.
                if(Objects.equals(idAndNameAvatarDto.getMemberWeworkId(),lastedWeworkChatRoom.getOwner())){
                    idAndNameAvatarDto.setIsOwner(1);
                }else {
                    idAndNameAvatarDto.setIsOwner(2);
                }

            }
            //排序：
            //1.群主
            //2.群管理
            //3.内部成员
            //4.成员名称
            memberList = memberList.stream()
                    .sorted(Comparator.comparing(IdAndNameAvatarDto::getIsOwner)
                            .thenComparing(t -> Math.negateExact(t.compareRoomManger()))
                            .thenComparing(t -> Math.negateExact(t.getInterior().intValue()))
                            .thenComparing(IdAndNameAvatarDto::getMemberName))
                    .collect(Collectors.toList());

        }
        // When members exist, this list is the sorted copy. It is ordered by owner flag ascending,
        // then by the negated compareRoomManger value (higher first), then by the negated interior
        // flag (1 before 0), then by member name ascending. With no members, an empty list is set
        // instead of null.
        weworkChatRoomDetailRespDto.setMemberList(memberList);
        return weworkChatRoomDetailRespDto;
    }

}
