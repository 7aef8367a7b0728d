/*
 * Reads group-chat membership rows through WeworkChatRoomRelationMapper using criteria objects;
 * each method builds one criteria and runs one selectByExample. One method lists all live rows
 * with a member id for a room, one returns the first live row for a room and member, and one
 * returns rows for a room and a member list.
 */
package com.syrizo.wework.wework.service.impl;

import com.google.common.base.Preconditions;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelation;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomRelationCriteria;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomRelationMapper;
import com.syrizo.wework.dto.common.enums.IsDelete;
import com.syrizo.wework.wework.service.WeworkChatRoomRelationService;

import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 企业微信群组关系
 *
 */
@Service
public class WeworkChatRoomRelationServiceImpl implements WeworkChatRoomRelationService {
    private static final Logger log= LoggerFactory.getLogger(WeworkChatRoomRelationServiceImpl.class);

    @Autowired
    private WeworkChatRoomRelationMapper weworkChatRoomRelationMapper;


    /**
     * 获取群内未删除且成员id不为空的关系列表
     * @param chatRoomId
     * @return
     */
    @Override
    public List<WeworkChatRoomRelation> getAllRoomRelation(String chatRoomId) {
        // A blank room id fails with IllegalArgumentException before any query runs.
        Preconditions.checkArgument(StringUtils.isNotBlank(chatRoomId),"chatRoomId is not null");
        WeworkChatRoomRelationCriteria criteria=new WeworkChatRoomRelationCriteria();
        // Rows marked deleted and rows without a member id are excluded.
        criteria.createCriteria().andIsDeletedEqualTo(0).andChatRoomIdEqualTo(chatRoomId)
                .andMemberIdIsNotNull();
        return weworkChatRoomRelationMapper.selectByExample(criteria);
    }

    @Override
    public Optional<WeworkChatRoomRelation> selectByWeworkIdAndMemberId(final String chatRoomId, final String memberId) {
        // Both ids must be non-blank, otherwise IllegalArgumentException is thrown.
        Preconditions.checkArgument(!StringUtils.isAnyBlank(chatRoomId, memberId), "params illegal");

        WeworkChatRoomRelationCriteria criteria = new WeworkChatRoomRelationCriteria();
        criteria.createCriteria()
                .andIsDeletedEqualTo(IsDelete.not_deleted.getDelStatus())
                .andChatRoomIdEqualTo(chatRoomId)
                .andMemberIdEqualTo(memberId);
        List<WeworkChatRoomRelation> wechatChatRoomRelations = weworkChatRoomRelationMapper.selectByExample(criteria);

        // If several live rows match, only the first in mapper order is returned; uniqueness is
        // not checked here.
        if (CollectionUtils.isNotEmpty(wechatChatRoomRelations)) {
            return Optional.of(wechatChatRoomRelations.get(0));
        }

        return Optional.empty();
    }

    @Override
    public List<WeworkChatRoomRelation> selectByChatRoomIdAndMemberIds(final String chatRoomId, final List<String> memberIds) {
        // Unlike the other two methods, this one validates no arguments and has no deletion
        // condition, so deleted rows are included.
        WeworkChatRoomRelationCriteria criteria = new WeworkChatRoomRelationCriteria();

        criteria.createCriteria()
                .andChatRoomIdEqualTo(chatRoomId)
                .andMemberIdIn(memberIds);

        return weworkChatRoomRelationMapper.selectByExample(criteria);
    }
}
