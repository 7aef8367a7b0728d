/*
 * Maps one member's membership in one chat room: the room id, member id, group remark, role and a
 * left-room flag, with an id assigned by the database; WeworkChatRoomRelationCriteria builds
 * queries over this table.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群与成员的关系（wework_chat_room_relation 表，一行一个 群 × 成员）
 */
@Data
@Table(name = "wework_chat_room_relation")
public class WeworkChatRoomRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String chatRoomId;

    /** 成员的企业微信号 */
    private String memberId;

    /** 成员的群备注 */
    private String memberRemark;

    /** 群内角色（ChatRoomMemberRole）：0 普通成员, 1 管理员, 2 群主 */
    private Integer role;

    /** 0 在群内, 1 已退群 */
    private Integer isDeleted;
}
