/*
 * Builds the response entry for one chat-room member from a stored member record plus lookup data
 * the caller prepares. The from method copies the profile fields, looks up the member's labels and
 * friend entry by weworkId, maps the sex code to its description, and marks members whose weworkId
 * is in the robot set. All lookups key on the same member weworkId.
 */
package com.syrizo.wework.wework.dto.response;

import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListDto;
import com.syrizo.wework.dal.wework.dto.LabelDto;
import com.syrizo.wework.dto.common.enums.SexEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class ChatRoomMemberListRespDto implements Serializable {
    private static final long serialVersionUID = -3543960608579545584L;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 昵称
     */
    private String nickname;

    /**
     * 备注
     */
    private String remark;

    /**
     * 微信id
     */
    private String weworkId;

    /**
     * 微信号
     */
    private String weworkAlias;

    /**
     * 备注电话
     */
    private String mobile;

    /**
     * 备注电话合集
     */
    private List<String> remarkMobileList;

    /**
     * 性别
     */
    private Integer sex;

    /**
     * 性别描述
     */
    private String sexDesc;

    /**
     * 国家
     */
    private String country;

    /**
     * 省份
     */
    private String province;

    /**
     * 城市
     */
    private String city;

    private List<LabelDto> labelDtoList;

    private Boolean inContactList;

    private Boolean inBlackList;

    private Boolean isRobotContact;

    /**
     * memberListDto must not be null because its weworkId is read first. The map and set arguments
     * may be null, since every lookup on them goes through null-tolerant commons helpers.
     */
    public static ChatRoomMemberListRespDto from(ChatRoomMemberListDto memberListDto,
                                                 Map<String, List<LabelDto>> weworkAccountGroupRelationMap,
                                                 Map<String, String> weworkId2FriendMap,
                                                 Set<String> businessRobotWeworkIds) {
        ChatRoomMemberListRespDto respDto = new ChatRoomMemberListRespDto();
        String memberWeworkId = memberListDto.getWeworkId();

        respDto.setAvatar(memberListDto.getAvatar());
        respDto.setNickname(memberListDto.getNickname());
        respDto.setRemark(memberListDto.getRemark());
        respDto.setWeworkId(memberWeworkId);
        respDto.setWeworkAlias(memberListDto.getWeworkAlias());
        respDto.setProvince(memberListDto.getProvince());
        respDto.setCity(memberListDto.getCity());

        // A member with no entry, or a null map, gets a new empty list instead of null, so
        // labelDtoList is never null after from.
        List<LabelDto> tagList = MapUtils.getObject(weworkAccountGroupRelationMap, memberWeworkId, new ArrayList<>());
        respDto.setLabelDtoList(tagList);

        // Contact status depends only on whether the friend map holds a non-blank value for this
        // weworkId. A missing key, a null map or a blank nickname all give false.
        String friendAccountNickName = MapUtils.getString(weworkId2FriendMap, memberWeworkId);
        if (StringUtils.isNotBlank(friendAccountNickName)) {
            respDto.setInContactList(true);
        } else {
            respDto.setInContactList(false);
        }

        // The raw sex code is copied even when SexEnum has no match. In that case sexDesc stays
        // null, as it also does when sex is null.
        respDto.setSex(memberListDto.getSex());
        if (memberListDto.getSex() != null) {
            SexEnum sexEnumInfo = SexEnum.get(memberListDto.getSex());
            if (sexEnumInfo != null) {
                respDto.setSexDesc(sexEnumInfo.getDesc());
            }
        }

        // A null or empty robot set marks every member as not a robot contact. The emptiness check
        // also keeps contains from being called on null.
        if (CollectionUtils.isNotEmpty(businessRobotWeworkIds) && businessRobotWeworkIds.contains(memberWeworkId)) {
            respDto.setIsRobotContact(true);
        } else {
            respDto.setIsRobotContact(false);
        }

        return respDto;
    }

}
