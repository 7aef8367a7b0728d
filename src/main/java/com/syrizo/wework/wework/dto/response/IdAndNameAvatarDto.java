/*
 * Holds one group chat member's identity, profile, remarks and role flags, with Lombok generating
 * accessors. compareRoomManger turns the nullable manager flag into an int sort key, and main
 * sorts six sample members by owner flag, manager flag, interior flag and name, then prints and
 * logs the result.
 */
package com.syrizo.wework.wework.dto.response;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

@Data
@Slf4j
public class IdAndNameAvatarDto implements Serializable{

	private static final long serialVersionUID = -2285519171238364551L;

	/**
	 * 成员ID
	 */
	private String memberWeworkId;
	
	/**
	 * 成员别名
	 */
	private String memberWeworkAlias;
	
	/**
	 * 群成员-成员名字
	 */
	private String memberName;
	
	/**
	 * 群成员-成员头像
	 */
	private String memberAvatar;
	
	/**
	 * 群成员-成员省份
	 */
	private String memberProvince;
	
	/**
	 * 群成员-成员城市
	 */
	private String memberCity;
	
	/**
	 * 成员生效备注
	 */
	private String remark;
	
	/**
	 * 成员原始备注
	 */
	private String memberRemark;
	
	/**
	 * 0为外部群成员，1为企业内部成员
	 */
	private Integer interior;
	
	/**
	 * 2为群主，1为群副主
	 */
	private Integer isOwner;
	
	/**
	 * 群成员是否在线
	 */
	private Boolean online;
	
	/**
	 * 该群成员是否为好友
	 */
	private Boolean isContact;
	
	/**
	 * 是否为管理员(房管) 1为管理员
	 */
	private Integer isRoomManager;

	/**
	 * Sort key for the manager flag: returns isRoomManager as stored, or 0 when it is null, so a
	 * missing flag ranks like a non-manager instead of failing on unboxing.
	 */
	public int compareRoomManger() {
		// 房管信息可能缺失，缺失时按非房管处理
		if (Objects.isNull(this.getIsRoomManager())) return 0;
		return this.getIsRoomManager();
	}

	public static void main(String[] args) {
		IdAndNameAvatarDto dto1 = new IdAndNameAvatarDto();
		dto1.setIsOwner(2);
		dto1.setIsRoomManager(1);
		dto1.setInterior(0);
		dto1.setMemberName("1001");
		dto1.setRemark("1");
		IdAndNameAvatarDto dto2 = new IdAndNameAvatarDto();
		dto2.setIsOwner(1);
		dto2.setIsRoomManager(0);
		dto2.setInterior(0);
		dto2.setMemberName("1001");
		dto2.setRemark("2");
		IdAndNameAvatarDto dto3 = new IdAndNameAvatarDto();
		dto3.setIsOwner(2);
		dto3.setIsRoomManager(1);
		dto3.setInterior(0);
		dto3.setMemberName("1001");
		dto3.setRemark("3");
		IdAndNameAvatarDto dto4 = new IdAndNameAvatarDto();
		dto4.setIsOwner(2);
		dto4.setIsRoomManager(0);
		dto4.setInterior(1);
		dto4.setMemberName("1001");
		dto4.setRemark("4");
		IdAndNameAvatarDto dto5 = new IdAndNameAvatarDto();
		dto5.setIsOwner(2);
		dto5.setIsRoomManager(0);
		dto5.setInterior(0);
		dto5.setMemberName("1001");
		dto5.setRemark("5");
		IdAndNameAvatarDto dto6 = new IdAndNameAvatarDto();
		dto6.setIsOwner(2);
		dto6.setIsRoomManager(1);
		dto6.setInterior(0);
		dto6.setMemberName("1001");
		dto6.setRemark("6");
		// dto5 is placed before dto4 on purpose, so the interior key, not input order, must decide
		// their order.
		List<IdAndNameAvatarDto> memberList = Lists.newArrayList(dto1,dto2,dto3,dto5,dto4,dto6);

		// Sorts by isOwner ascending, then managers first and interior members first (both keys
		// negated), then by name; isOwner and interior must be non-null. The sort is stable for
		// equal keys, so the remarks print as [2, 1, 3, 6, 4, 5].
		memberList = memberList.stream().sorted(Comparator.comparing(IdAndNameAvatarDto::getIsOwner)
				.thenComparing(l -> Math.negateExact(l.compareRoomManger()))
				.thenComparing(l -> Math.negateExact(l.getInterior()))
				.thenComparing(IdAndNameAvatarDto::getMemberName)).collect(Collectors.toList());
		System.out.println(memberList.stream().map(l->l.getRemark()).collect(Collectors.toList()));
		log.info("soreted:{}",memberList.stream().map(l->l.getRemark()).collect(Collectors.toList()));
		
		
		// fastjson serializes the sorted list through the generated getters.
		log.info("list:{}", JSON.toJSONString(memberList));
	}

	
}
