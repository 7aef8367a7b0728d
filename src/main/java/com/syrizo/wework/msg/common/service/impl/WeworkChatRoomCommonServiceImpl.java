/*
 * Fetches chat room basic info for many (robot wework ID, chat room ID) pairs. It groups the chat
 * room IDs under each robot wework ID and runs one mapper query per group, scoped by corpId and
 * bizId. The results from all groups are merged into a set to drop duplicates, then returned as a
 * list in no defined order. Empty input, or input whose robot wework IDs are all blank, returns an
 * empty list without querying.
 */
package com.syrizo.wework.msg.common.service.impl;

import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dal.wework.mapper.WeworkReportChatRoomMapper;
import com.syrizo.wework.dto.common.dto.WeworkAndChatRoomDto;
import com.syrizo.wework.msg.common.service.WeworkChatRoomCommonService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkChatRoomCommonServiceImpl implements WeworkChatRoomCommonService {

    private static final Logger log = LoggerFactory.getLogger(WeworkChatRoomCommonServiceImpl.class);

    @Autowired
    private WeworkReportChatRoomMapper weworkReportChatRoomMapper;

    @Override
    public List<ChatRoomBasicInfoDto> queryChatRoomBatch(List<WeworkAndChatRoomDto> list, String corpId, Long bizId) {
        List<ChatRoomBasicInfoDto> resultList = new ArrayList<>();
        if (CollectionUtils.isEmpty(list)) {
            return resultList;
        }

        // 按wework分组,然后通过weworkId + ChatRoomIds查询chatRoom
        Map<String, Set<String>> weworkId2ChatRoomMap = list.stream()
                .filter(a -> StringUtils.isNotBlank(a.getRobotWeworkId()))
                .collect(Collectors.groupingBy(WeworkAndChatRoomDto::getRobotWeworkId,
                        Collectors.mapping(WeworkAndChatRoomDto::getChatRoomId, Collectors.toSet())));

        // For example, the pairs (A,r1), (A,r2), (B,r1) and (blank,r3) group into A→{r1,r2} and
        // B→{r1}, so two queries run, r3 is dropped, and a repeated chat room ID under one wework
        // ID collapses.
        if (weworkId2ChatRoomMap == null || weworkId2ChatRoomMap.size() == 0) {
            return resultList;
        }
        // Dropping duplicates depends on ChatRoomBasicInfoDto's equals and hashCode.
        Set<ChatRoomBasicInfoDto> resultSet = new HashSet<>();
        // One database query runs per distinct non-blank robot wework ID.
        for (Map.Entry<String, Set<String>> entry : weworkId2ChatRoomMap.entrySet()) {
            String weworkId = entry.getKey();
            Set<String> chatRoomIds = entry.getValue();
            if (StringUtils.isBlank(weworkId) || CollectionUtils.isEmpty(chatRoomIds)) {
                continue;
            }
            //查询chatRoom
            List<ChatRoomBasicInfoDto> chatRoomList = weworkReportChatRoomMapper.queryByWeworkIdAndChatRoomIds(weworkId, chatRoomIds, corpId, bizId);
            if (CollectionUtils.isNotEmpty(chatRoomList)) {
                resultSet.addAll(new HashSet<>(chatRoomList));
            }
        }

        // The list is rebuilt only when something was found; otherwise the initial mutable empty
        // list is returned.
        if (CollectionUtils.isNotEmpty(resultSet)) {
            resultList = new ArrayList<>(resultSet);
        }

        return resultList;
    }

}
