/*
 * Serves tag-group management for the merchant and corp of the user returned by LoginUtils.
 * tagList narrows group ids by optional group-name and tag-name filters, then fetches one page of
 * groups and its total count. It then loads the tags of those groups and nests them under each
 * group with buildTagGroupAndTagList. syncTag checks that the merchant has an online account and
 * asks ContactService to pull tags through the first one. Apart from one silent early return, its
 * failures surface as IllegalArgumentException from Preconditions.
 */
package com.syrizo.wework.system.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.condition.TagGroupQueryCondition;
import com.syrizo.wework.dal.wework.condition.TagQueryCondition;
import com.syrizo.wework.dal.wework.entity.WeworkLabel;
import com.syrizo.wework.dal.wework.entity.WeworkLabelGroup;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkLabelGroupMapper;
import com.syrizo.wework.dal.wework.mapper.WeworkLabelMapper;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.link.common_dto.enums.OpPlatform;
import com.syrizo.wework.link.service.ContactService;
import com.syrizo.wework.link.service.OperateService;
import com.syrizo.wework.link.service.contact.request.PullTagsReq;
import com.syrizo.wework.link.service.response.WeworkStatusInfo;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.system.dto.request.TagListReqDto;
import com.syrizo.wework.system.dto.response.TagListRespDto;
import com.syrizo.wework.system.dto.response.TagRespDto;
import com.syrizo.wework.system.service.TagService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TagServiceImpl implements TagService {

    private static final Logger log = LoggerFactory.getLogger(TagServiceImpl.class);
    @Autowired
    private WeworkLabelMapper tagMapper;

    @Autowired
    private WeworkLabelGroupMapper tagGroupMapper;
    @Autowired
    private WeworkAccountMapper weworkAccountMapper;
    
    @Autowired
    private ContactService contactService;
    
    @Autowired
    private OperateService operateService;

    /**
     * 标签管理列表
     */
    @Override
    public List<TagListRespDto> tagList(TagListReqDto reqDto) {
        // A missing user or bizId is an error, but a blank corpId yields an empty list instead,
        // and request validation runs only after that check.
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo),"当前操作用户信息不能为空");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getBizId()),"当前登录用户所属商户信息不能空");
        log.info("tagList,reqDto:{}, bizId:{}, corpId:{}", reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        if (StringUtils.isBlank(currentUserInfo.getCorpId())) {
            log.info("tagList,corpId:{}", currentUserInfo.getCorpId());
            return Collections.emptyList();
        }
        
        reqDto.validateParams();
        
        TagGroupQueryCondition groupQueryCondition = reqDto.convert2TagGroupQueryCondition(currentUserInfo);
        List<String> groupIds = Lists.newArrayList();
        // Without a group-name filter, groupIds stays an empty list. With one, it holds the
        // matching group ids, and no match ends the query with an empty result.
        if (StringUtils.isNotBlank(reqDto.getTagGroupName())) {
            groupIds = tagGroupMapper.selectGroupIdsByQueryCondition(groupQueryCondition);
            if (CollectionUtils.isEmpty(groupIds)) {
                return Collections.emptyList();
            }
        }
        TagQueryCondition tagQueryCondition = reqDto.convert2TagQueryCondition(currentUserInfo, groupIds);
        // The tag-name filter replaces groupIds with the ids of groups that own matching tags. The
        // tag condition was built from the ids found by the group-name step, so both filters can
        // narrow the result.
        if (StringUtils.isNotBlank(reqDto.getTagName())) {
            groupIds = tagMapper.selectGroupIdsByQueryCondition(tagQueryCondition);
            if (CollectionUtils.isEmpty(groupIds)) {
                return Collections.emptyList();
            }
        }
        
        PageDto pageDto = reqDto.getPageDto();
        groupQueryCondition.setGroupIds(groupIds);
        // pageNum counts from 1. For example, pageNum 3 with pageSize 10 gives offset 20 and limit
        // 10.
        groupQueryCondition.setOffset((pageDto.getPageNum() - 1) * pageDto.getPageSize());
        groupQueryCondition.setLimit(pageDto.getPageSize());
        List<WeworkLabelGroup> tagGroups = tagGroupMapper.selectRecordsByQueryCondition(groupQueryCondition);
        // An empty page returns before the count query, so the request's pageDto gets no count in
        // that case.
        if (CollectionUtils.isEmpty(tagGroups)) {
            return Collections.emptyList();
        }
        int tagGroupCount = tagGroupMapper.getCountByQueryCondition(groupQueryCondition);
        // The total is written into the request's own pageDto, so the caller reads the group count
        // from reqDto after the call.
        pageDto.setCount(tagGroupCount);
        reqDto.setPageDto(pageDto);

        // Tags are then loaded only for the groups on the current page, using the tag condition
        // that still carries any tag-name filter.
        groupIds = tagGroups.stream().map(WeworkLabelGroup::getGroupId).collect(Collectors.toList());
        tagQueryCondition.setGroupIds(groupIds);
        List<WeworkLabel> tags = tagMapper.selectRecordsByQueryCondition(tagQueryCondition);
        
        return buildTagGroupAndTagList(tagGroups, tags);
    }

    /**
     * 同步标签
     */
    @Override
    public void syncTag() {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo),"当前操作人信息为空");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getBizId()),"当前用户所属商户为空");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getCorpId()),"当前商户对应的企业id为空");

        // A merchant with no accounts in this corp fails immediately with
        // IllegalArgumentException.
        List<String> weworkIds = weworkAccountMapper.getWeworkIdsByBizIdAndCorpId(currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds),"该商户下还没有企微号,暂不能同步标签");

        BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(currentUserInfo.getBizId(), weworkIds);
        List<WeworkStatusInfo> weworkStatusInfos = weworksStatus.getData();
        // An empty or null status list only logs a warning and returns normally, unlike the other
        // failures here, which throw.
        if(CollectionUtils.isEmpty(weworkStatusInfos)){
            log.warn("查询企微号在线状态时返回数据为空");
            return;
        }
        List<WeworkStatusInfo> onlineWeworks = weworkStatusInfos.stream().filter(WeworkStatusInfo::isOnline).collect(Collectors.toList());
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(onlineWeworks),"当前商户下的企微号都不在线，暂不能同步标签");

        PullTagsReq pullTagsReq = new PullTagsReq();
        pullTagsReq.setBizId(currentUserInfo.getBizId());
        pullTagsReq.setCorpId(currentUserInfo.getCorpId());
        // The first online account acts as both the account performing the pull and its target.
        pullTagsReq.setWeworkId(onlineWeworks.get(0).getWeworkId());
        pullTagsReq.setTargetId(onlineWeworks.get(0).getWeworkId());
        pullTagsReq.setOpPlatform(OpPlatform.manager.getType());
        BaseResponse<?> baseResponse = contactService.pullTags(pullTagsReq);
        log.info("pullTags,baseResponse:{}", baseResponse);
        // Only a non-null response with code 0L counts as success, and anything else throws
        // "同步标签失败".
        Preconditions.checkArgument(Objects.nonNull(baseResponse) &&
                NumberUtils.LONG_ZERO.equals(baseResponse.getCode()), "同步标签失败");

    }

    /**
     * Tags are grouped by groupId, and one response is built per group in query order. Groups
     * without tags get an empty, non-null tag list, and tags whose group is not on this page are
     * ignored.
     */
    private List<TagListRespDto> buildTagGroupAndTagList(List<WeworkLabelGroup> tagGroups, List<WeworkLabel> tags) {
        List<TagListRespDto> tagListRespDtos = Lists.newArrayListWithExpectedSize(tagGroups.size());
        Map<String, List<WeworkLabel>> groupId2TagsMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(tags)) {
            groupId2TagsMap = tags.stream().collect(Collectors.groupingBy(WeworkLabel::getGroupId));
        }
        for (WeworkLabelGroup tagGroup : tagGroups) {
            TagListRespDto tagListRespDto = new TagListRespDto();
            tagListRespDtos.add(tagListRespDto);
            tagListRespDto.setId(tagGroup.getId());
            tagListRespDto.setTagGroupId(tagGroup.getGroupId());
            tagListRespDto.setTagGroupName(tagGroup.getTitle());
            List<TagRespDto> tagRespDtos = Lists.newArrayList();
            tagListRespDto.setTags(tagRespDtos);
            if (groupId2TagsMap.containsKey(tagGroup.getGroupId())) {
                for (WeworkLabel weworkLabel : groupId2TagsMap.get(tagGroup.getGroupId())) {
                    TagRespDto tagRespDto = new TagRespDto();
                    tagRespDtos.add(tagRespDto);
                    tagRespDto.setId(weworkLabel.getId());
                    tagRespDto.setTagId(weworkLabel.getLabelId());
                    tagRespDto.setTagName(weworkLabel.getTagName());
                }
            }
        }

        return tagListRespDtos;
    }
}
