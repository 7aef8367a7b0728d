package com.syrizo.wework.marketing.service;

import com.syrizo.wework.marketing.dto.WarnDto;
import com.syrizo.wework.marketing.dto.request.CancelWarnReq;
import com.syrizo.wework.marketing.dto.response.WarnMessageDto;

import java.util.Map;

/**
 * Stores, reads and clears warning messages for a marketing plan, keyed by plan ID and a warnType
 * string. warnType is a plain string, not an enum, so each caller must pass exactly the value the
 * stored warning was saved under. getWarnMap returns every type at once, with those warnType
 * strings as its keys. A warning set by warnMarketPlan is removed only through one of the two
 * cancalWarnMarketPlan overloads.
 */
public interface MarketingWarnService {

    /**
     * 取消提醒
     *
     * @param req 请求
     */
    void cancalWarnMarketPlan(CancelWarnReq req);

    /**
     * 取消提醒
     *
     * @param marketPlanId 营销计划id
     * @param warnType     提醒类型 roomWarnInfo 群聊提醒，friendWarnInfo 好友添加提醒
     */
    void cancalWarnMarketPlan(Long marketPlanId, String warnType);

    /**
     * 设置营销警告消息
     *
     * @param marketPlanId 营销计划id
     * @param warnType     提醒类型 roomWarnInfo 群聊提醒，friendWarnInfo 好友添加提醒
     * @param warnLevel    提醒等级
     * @param warnMessage  提醒类型 desc 描述  ruleName：规则名称 写死
     */
    void warnMarketPlan(Long marketPlanId, String warnType, int warnLevel, String warnMessage);

    /**
     * 查询营销计划自动打标警告消息
     *
     * @param marketPlanId 营销计划id
     * @param warnType    :wechatRoomWarnInfo 群聊警告消息 ;friendWarnInfo 好友警告消息 ;ALL 所有营销计划警告消息
     */
    WarnDto getWarn(Long marketPlanId, String warnType);


    /**
     * 查询营销计划自动打标警告消息  type=roomWarnInfo 群聊规则警告消息type:=friendWarnInfo 好友规则警告消息
     *
     * @param marketPlanId 营销计划id
     */
    Map<String, WarnDto> getWarnMap(Long marketPlanId);
    /**
     * 查询营销计划自动打标警告消息
     *
     * @param marketPlanId 营销计划id
     */
    WarnMessageDto getWarnMessage(Long marketPlanId);

    /**
     * 企微告警
     *
     * @param marketPlanId 营销计划id
     * @param warnType     提醒类型 roomWarnInfo 群聊提醒，friendWarnInfo 好友添加提醒
     * @param warnLevel    提醒等级
     * @param warnMessage  提醒类型 desc 描述  ruleName：规则名称 写死
     */
    void weworkAlert(Long marketPlanId,String warnType,int warnLevel,String warnMessage);
}
