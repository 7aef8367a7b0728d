package com.syrizo.wework.wework.service;

import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;

import java.util.List;
import java.util.Optional;

/**
 * 成员所在群关系service
 *
 */
public interface WeworkChatRoomRelationService {

    /**
     * 获取企微号的所有群关系
     *
     * @return 群关系列表
     */
    List<WeworkChatRoomRelation> getAllRoomRelation(final String weworkId);

    /**
     * 根据weworkId和memberId 查询对应的WeworkChatRoomRelation
     * @param weworkId weworkId
     * @param memberId memberId
     * @return WeworkChatRoomRelation
     */
    Optional<WeworkChatRoomRelation> selectByWeworkIdAndMemberId(final String weworkId, final String memberId);

    /**
     * 获取chatRoomId下存在的memberId集合
     *
     * @param chatRoomId 群Id
     * @param memberIds  群成员Id
     * @return WeworkChatRoomRelation
     */
    List<WeworkChatRoomRelation> selectByChatRoomIdAndMemberIds(final String chatRoomId, final List<String> memberIds);
}
