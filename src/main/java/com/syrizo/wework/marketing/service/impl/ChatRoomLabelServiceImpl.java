/*
 * Links a chat room to label IDs without duplicating links already stored. It reads the room's
 * existing label IDs, builds relation rows only for labels not in that set, and batch-inserts
 * them.
 */
package com.syrizo.wework.marketing.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.wework.dal.wework.entity.WeworkChatRoomLabelRelation;
import com.syrizo.wework.dal.wework.mapper.WeworkChatRoomLabelRelationMapper;
import com.syrizo.wework.marketing.service.ChatRoomLabelService;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ChatRoomLabelServiceImpl implements ChatRoomLabelService {
    private static final Logger log = LoggerFactory.getLogger(ChatRoomLabelServiceImpl.class);

    @Autowired
    private WeworkChatRoomLabelRelationMapper weworkChatRoomLabelRelationMapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveLabelIds(Long bizId, String corpId, String chatRoomId, List<String> labelIds) {
        // A null or empty list returns before any database access.
        if (CollectionUtils.isEmpty(labelIds)) {
            log.info("try to save labels, but labelIds is empty. bizId={}, corpId={}, chatRoomId={}", bizId, corpId, chatRoomId);
            return;
        }

        log.info("save labels, bizId={}, corpId={}, chatRoomId={}, labelIds={}", bizId, corpId, chatRoomId, labelIds);

        // 当前群已存在的标签
        Set<String> exists = new HashSet<>();
        List<String> existsLabelIds = weworkChatRoomLabelRelationMapper.queryLabelsByChatRoomId(bizId, corpId, chatRoomId);
        // A null or empty mapper result leaves the set empty, so every incoming label is treated
        // as new.
        if (CollectionUtils.isNotEmpty(existsLabelIds)) {
            exists.addAll(existsLabelIds);
        }

        Date now = new Date();
        List<WeworkChatRoomLabelRelation> list = Lists.newArrayListWithCapacity(labelIds.size());
        // The set of existing labels is never updated inside the loop. For example, with existing
        // {a} and input [a, b, b], this yields two rows for b.
        for (String labelId : labelIds) {
            // 忽略已存在的标签
            if (exists.contains(labelId)) {
                log.info("ignore exists label. bizId={}, corpId={}, chatRoomId={}, labelId={}", bizId, corpId, chatRoomId, labelId);
                continue;
            }

            WeworkChatRoomLabelRelation label = new WeworkChatRoomLabelRelation();
            label.setBizId(bizId);
            label.setCorpId(corpId);
            label.setChatRoomId(chatRoomId);
            label.setLabelId(labelId);
            // Creator and updater are both written as -1, and every row shares the one timestamp
            // taken before the loop.
            label.setCreateBy(-1L);
            label.setCreateTime(now);
            label.setUpdateBy(-1L);
            label.setUpdateTime(now);
            list.add(label);
        }

        // When every label already exists the list is empty and no insert is issued.
        if (CollectionUtils.isNotEmpty(list)) {
            log.info("保存群标签, bizId={}, corpId={}, chatRoomId={}, labelIds={}", bizId, corpId, chatRoomId, labelIds);
            weworkChatRoomLabelRelationMapper.batchInsert(list);
        }
    }
}
