/*
 * Request body for a chat room list query, turned by to() into a ChatRoomListQueryParams for the
 * data layer. Only some filters are carried over: name, owner, member count range, robot-owner
 * flag, group id set, paging and included room ids. The other fields are not read by to().
 */
package com.syrizo.wework.wework.dto.request;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomListQueryParams;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

@Data
public class WeworkChatRoomListReqDto implements Serializable {

	private static final long serialVersionUID = -3392197214804868765L;

	private Long groupId;

	private Long queryGroupId;

	private String chatRoomName;

	private String ownerWeworkId;

	private String weworkId;

	private Integer memberCountMin;

	private Integer memberCountMax;

	private String isRobotOwner;

	private Set<Long> queryMutilGroupIds;

	private Set<String> contactWeworkIds;

	public Set<String> robotWeworkIds;

	public Set<String> chatRoomIds;

	public List<String> includeChatRoomIds;

	public Boolean chatRoomIsAllSelected;

	private String showTotalCount;

	private PageDto pageDto;

	/**
	 * Builds a new params object on each call, so changes to it do not flow back into this DTO.
	 */
	public ChatRoomListQueryParams to(){
		ChatRoomListQueryParams queryParams = new ChatRoomListQueryParams();
		queryParams.setChatRoomName(chatRoomName);
		queryParams.setOwnerWeworkId(ownerWeworkId);
		queryParams.setMemberCountMin(memberCountMin);
		queryParams.setMemberCountMax(memberCountMax);
		queryParams.setIsRobotOwner(isRobotOwner);
		// The multi-group id set is passed as the group id set.
		queryParams.setGroupIdSet(queryMutilGroupIds);
		queryParams.setPageDto(pageDto);

		queryParams.setIncludeChatRoomIds(includeChatRoomIds);
		// 无标签
		queryParams.setNoTagId(queryGroupId);
		return queryParams;
	}

}
