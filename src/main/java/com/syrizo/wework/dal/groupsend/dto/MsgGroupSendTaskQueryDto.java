/*
 * Every filter is a wrapper type or collection, so any of them may be null. For sortBy and
 * sortType, any value other than 1 takes the default, so 2 and 2 sort by creation time,
 * descending.
 */
package com.syrizo.wework.dal.groupsend.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import java.util.Set;

import lombok.Data;

/**
 * 群发任务列表的查询条件：商户下 manageUserIds 创建的任务，按名称、内容模糊，发送方式、操作人过滤。
 * sortBy 1 按更新时间、否则按创建时间排；sortType 1 升序、否则降序。
 */
@Data
public class MsgGroupSendTaskQueryDto {
    private String taskName;
    private String contentQuery;
    private Integer sendType;
    private Long updateBy;
    private Integer sortBy;
    private Integer sortType;
    private PageDto pageDto;
    private Long bizId;
    private Set<Long> manageUserIds;
}
