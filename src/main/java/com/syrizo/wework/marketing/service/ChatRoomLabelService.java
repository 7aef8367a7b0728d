package com.syrizo.wework.marketing.service;

import java.util.List;

/**
 * The implementation adds only labels not yet stored for the room and ignores a null or empty
 * list.
 */
public interface ChatRoomLabelService {

    /**
     * 保存群标签
     * @param bizId
     * @param corpId
     * @param chatRoomId
     * @param labelIds
     */
    void saveLabelIds(Long bizId, String corpId, String chatRoomId, List<String> labelIds);
}
