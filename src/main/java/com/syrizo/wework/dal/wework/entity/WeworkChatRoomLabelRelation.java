/*
 * Maps one label attached to one chat room within a merchant and enterprise, with audit columns
 * for who created it and who last updated it; a room with three labels has three rows.
 */
package com.syrizo.wework.dal.wework.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群的标签（wework_chat_room_label_relation 表）
 */
@Data
@Table(name = "wework_chat_room_label_relation")
public class WeworkChatRoomLabelRelation implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String chatRoomId;

    private String labelId;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;
}
