/*
 * Query filter for contact lists; the LinkedHashSet keeps the given ids in insertion order and
 * drops duplicates, and pageDto carries the paging settings.
 */
package com.syrizo.wework.wework.dto;

import com.syrizo.common.sqlbuilder.dto.PageDto;

import lombok.Data;

import java.util.LinkedHashSet;

@Data
public class WeworkQueryReqDto {

    /**
     * 好友昵称
     */
    private String nicknameLike;
    /**
     * 是否显示在线状态
     */
    private Boolean showOnlineStatus;
    /**
     * 计划中使用过的才显示
     */
    private Boolean showWeworkUseByPlan;
    /**
     * 企微ids
     */
    private LinkedHashSet<String> queryWeworkIds;
    /**
     * 分页
     */
    private PageDto pageDto;
}
