/*
 * Tag list request that is checked for paging and then turned into two query conditions. One is
 * for tag groups, filtered by group name; the other is for tags, filtered by tag name within the
 * given group ids. Both conditions take bizId and corpId from the current user rather than from
 * this request.
 */
package com.syrizo.wework.system.dto.request;

import com.google.common.base.Preconditions;
import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.condition.TagGroupQueryCondition;
import com.syrizo.wework.dal.wework.condition.TagQueryCondition;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import java.util.List;
import java.util.Objects;

import lombok.Data;

/**
 * @Description 商户标签列表请求dto
 */
@Data
public class TagListReqDto {

    /**
     * 标签组名称
     */
    private String tagGroupName;

    /**
     * 标签名称
     */
    private String tagName;

    /**
     * 分页
     */
    private PageDto pageDto;

    public void validateParams() {
        // pageDto is checked first so the getter calls below never run on null.
        Preconditions.checkArgument(Objects.nonNull(pageDto), "分页对象不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageSize()), "每页大小不能为空");
        Preconditions.checkArgument(Objects.nonNull(pageDto.getPageNum()), "分页页码不能为空");
    }

    /**
     * currentUserInfo must be non-null; a null tagGroupName is copied into the title as is.
     */
    public TagGroupQueryCondition convert2TagGroupQueryCondition(CurrentUserInfo currentUserInfo) {
        TagGroupQueryCondition tagGroupQueryCondition = new TagGroupQueryCondition();
        tagGroupQueryCondition.setBizId(currentUserInfo.getBizId());
        tagGroupQueryCondition.setCorpId(currentUserInfo.getCorpId());
        tagGroupQueryCondition.setTitle(tagGroupName);
        return tagGroupQueryCondition;
    }

    /**
     * groupIds goes through unchanged, with no null or empty check here.
     */
    public TagQueryCondition convert2TagQueryCondition(CurrentUserInfo currentUserInfo, List<String> groupIds) {
        TagQueryCondition tagQueryCondition = new TagQueryCondition();
        tagQueryCondition.setBizId(currentUserInfo.getBizId());
        tagQueryCondition.setCorpId(currentUserInfo.getCorpId());
        tagQueryCondition.setGroupIds(groupIds);
        tagQueryCondition.setTagName(tagName);
        return tagQueryCondition;
    }

}
