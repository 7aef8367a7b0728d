/*
 * Upserts alias records from reported group member info in chunks of 300. For each chunk it loads
 * the stored rows whose weworkId appears in that chunk. It builds new entities for ids not found
 * and lets ReportCommonDto.fromMemberInfo decide on found ones. It then batch-inserts and
 * batch-updates through WeworkAliasInfoMapper. Only insert and update calls are made, and each
 * chunk is read and written before the next one starts.
 */
package com.syrizo.wework.wework.service.impl;

import com.google.common.collect.Lists;
import com.syrizo.wework.dal.wework.entity.WeworkAliasInfo;
import com.syrizo.wework.dal.wework.mapper.WeworkAliasInfoMapper;
import com.syrizo.wework.dto.common.dto.GroupMemberInfo;
import com.syrizo.wework.manager.common.dto.ReportCommonDto;
import com.syrizo.wework.wework.service.AliasInfoService;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AliasInfoServiceImpl implements AliasInfoService {

    private static final Logger log = LoggerFactory.getLogger(AliasInfoServiceImpl.class);
    @Autowired
    private WeworkAliasInfoMapper wechatAliasInfoMapper;

    /**
     * 分割list大小
     */
    private final static int partitionSize = 300;

    @Override
    public void memberSyncInternal(Set<GroupMemberInfo> memberInfoSet) {
        long begin = System.currentTimeMillis();
        // Null or empty input returns before any query, so no timing line is logged.
        if (CollectionUtils.isEmpty(memberInfoSet)) {
            return;
        }
        // 这一波处理中用list，用set好像方法没有
        List<List<GroupMemberInfo>> partitionList = Lists.partition(Lists.newArrayList(memberInfoSet), partitionSize);
        // For example, 650 members give chunks of 300, 300 and 50, each costing one queryAlias
        // call plus at most one insert batch and one update batch.
        for (List<GroupMemberInfo> list : partitionList) {
            // 提取所有的aliasId
            List<String> reportAliasIds = list.stream()
                    .map(GroupMemberInfo::getWeworkId)
                    .collect(Collectors.toList());

            // 从数据库查询aliasInfo
            Map<String, WeworkAliasInfo> currentAliasInfoMap = wechatAliasInfoMapper
                    .queryAlias(reportAliasIds)
                    .stream()
                    .collect(Collectors.toMap(WeworkAliasInfo::getWeworkId, Function.identity(), (u, v) -> v));

            // The toMap merge keeps the later row when queryAlias returns two rows with the same
            // weworkId, so the lookups below see one row per id.
            List<WeworkAliasInfo> adds = Lists.newArrayList();
            List<WeworkAliasInfo> mods = Lists.newArrayList();

            for (GroupMemberInfo memberInfo : list) {
                String wechatId = memberInfo.getWeworkId();
                WeworkAliasInfo wechatAliasInfo = currentAliasInfoMap.get(wechatId);
                // An id absent from the map has no stored row, so a new entity is built from the
                // member; a stored entity joins the update list only when fromMemberInfo returns
                // true, so a false result causes no write.
                if (Objects.isNull(wechatAliasInfo)) {
                    adds.add(ReportCommonDto.build(memberInfo, wechatId));
                } else {
                    if (ReportCommonDto.fromMemberInfo(wechatAliasInfo, memberInfo)) {
                        mods.add(wechatAliasInfo);
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(adds)) {
                // Inserts are sorted by weworkId and updates by id, so each batch is sent in a
                // fixed key order regardless of the Set's iteration order.
                Lists.partition(adds, partitionSize).forEach(subList ->
                        wechatAliasInfoMapper.batchInsert(subList.stream().sorted(Comparator.comparing(WeworkAliasInfo::getWeworkId)).collect(Collectors.toList())));
                log.info("insert alias info size:{}", adds.size());
            }
            if (CollectionUtils.isNotEmpty(mods)) {
                Lists.partition(mods, partitionSize).forEach(subList ->
                        wechatAliasInfoMapper.batchUpdate(subList.stream().sorted(Comparator.comparing(WeworkAliasInfo::getId)).collect(Collectors.toList())));
                log.info("update alias info size:{}", mods.size());
            }
        }
        // Elapsed time covers all chunks, including their database calls.
        log.info("memberSyncInternal time:{}", System.currentTimeMillis() - begin);
    }
}
