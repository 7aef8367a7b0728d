/*
 * Builds one row of the chat-room list response from a query result, a set of staff account ids
 * and a map from member id to nickname. Most fields are copied directly, and the owner nickname
 * comes from the map. The staff count is the number of distinct room members whose ids are also in
 * the staff set.
 */
package com.syrizo.wework.wework.dto.response;

import com.syrizo.wework.dal.wework.dto.WeworkChatRoomListDto;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

@Data
public class WeworkChatRoomListRespDto implements Serializable {
    private static final long serialVersionUID = 7145220575434824023L;
    /**
     * 内部群id
     */
    private String chatRoomId;
    /**
     * 内部群名称
     */
    private String chatRoomName;

    /**
     * 群组id
     */
    private Long groupId;

    /**
     * 群组名称
     */
    private String groupName;

    /**
     * 群总人数
     */
    private Integer chatRoomMemberNum;

    /**
     * 内部群群主id
     */
    private String ownerWeworkId;
    /**
     * 群主昵称
     */
    private String ownerNickname;

    /**
     * 内部群内员工个数
     */
    private Integer staffNum;


    /**
     * The room's member ids arrive as one ";"-separated string, which this method parses itself.
     */
    public static WeworkChatRoomListRespDto from(WeworkChatRoomListDto weworkChatRoomListDto,Set<String> staffWeworkIdSet,
                                             Map<String, String> memberWechatId2NickNameMap){
        WeworkChatRoomListRespDto respDto = new WeworkChatRoomListRespDto();
        respDto.setChatRoomId(weworkChatRoomListDto.getChatRoomId());
        respDto.setChatRoomName(weworkChatRoomListDto.getChatRoomName());
        respDto.setGroupId(weworkChatRoomListDto.getGroupId());
        respDto.setGroupName(weworkChatRoomListDto.getGroupName());
        respDto.setChatRoomMemberNum(weworkChatRoomListDto.getChatRoomMemberNum());
        respDto.setOwnerWeworkId(weworkChatRoomListDto.getOwnerWeworkId());
        // MapUtils.getString yields null when the map is null or has no entry for the owner id, so
        // the nickname may be null.
        respDto.setOwnerNickname(MapUtils.getString(memberWechatId2NickNameMap,
                weworkChatRoomListDto.getOwnerWeworkId()));
        if (weworkChatRoomListDto.getChatRoomMemberList() != null) {
            // 群成员列表用;隔开
            String[] memberWechatIdArr = weworkChatRoomListDto.getChatRoomMemberList().split(";");
            if (memberWechatIdArr != null && memberWechatIdArr.length > 0) {
                // 求两个集合的交集后，拿到的才是内部群员工id，再统计个数
                Set<String> memberWechatIdSet = new HashSet<>(Arrays.asList(memberWechatIdArr));
                if (CollectionUtils.isNotEmpty(staffWeworkIdSet)) {
                    // retainAll keeps only the ids that are also staff. With staff {a, c, d}, the
                    // set {a, b, c} shrinks to {a, c}, so staffNum is 2. When the staff set is
                    // null or empty, staffNum stays null rather than 0.
                    memberWechatIdSet.retainAll(staffWeworkIdSet);
                    respDto.setStaffNum(memberWechatIdSet.size());
                }
            }
        }
        return respDto;
    }
}
