package com.syrizo.wework.marketing.service;

import com.syrizo.wework.marketing.dto.MarketingDto;
import com.syrizo.wework.marketing.dto.request.QueryRequestDto;
import com.syrizo.wework.marketing.dto.response.MarketingListItemRes;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import java.util.List;

/**
 * Lifecycle of a marketing plan. A plan starts as a draft from draft(), which returns its ID. It
 * is then filled in by add(), edited by mod(), started or stopped by controlMarketing(), and
 * removed by del(). Every later step is keyed by the ID that draft() returned.
 */
public interface MarketingPlanService {

    /**
     * 新增营销计划草稿
     * @param name 草稿名称
     * @param currentUserInfo 当前用户信息
     * @return 营销计划草稿ID
     */
    Long draft(String name, CurrentUserInfo currentUserInfo);

    /**
     * 创建或者更新营销计划草稿
     * @param marketingDto 营销计划
     * @param currentUserInfo 当前用户信息
     */
    void add(MarketingDto marketingDto, CurrentUserInfo currentUserInfo);

    /**
     * 修改营销计划
     * @param marketingDto 营销计划
     * @param currentUserInfo 当前用户信息
     */
    void mod(MarketingDto marketingDto, CurrentUserInfo currentUserInfo);

    /**
     * 删除营销计划
     * @param marketPlanId 营销计划草稿ID
     */
    void del(Long marketPlanId);

    /**
     * 激活/禁用营销计划
     * @param marketPlanId 营销计划草稿ID
     * @param startTimeType 开始时间:1=立即开始，2=日程时间with具体到分钟，3=日程时间without具体到分钟
     * @param activate 是否激活
     * @return 营销计划草稿ID
     */
    String controlMarketing(Long marketPlanId, Integer startTimeType, Boolean activate);

    /**
     * 查询营销计划列表
     * @param queryDto 查询条件
     * @param currentUserInfo 当前用户信息
     * @return 营销计划列表
     */
    List<MarketingListItemRes> list(QueryRequestDto queryDto, CurrentUserInfo currentUserInfo);

    /**
     * 查询营销计划详情
     * @param marketPlanId 营销计划草稿ID
     * @return 营销计划详情
     */
    Object detail(Long marketPlanId);
}
