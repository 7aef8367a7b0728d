/*
 * Declares the marketing-plan query contract: group and plan listings, existence checks for remark
 * and add-friend reply text, plan entry details, and robot-side lookups for chat room creation, a
 * group's WeWork QR code and usable WeWork accounts. Only signatures are declared here;
 * implementations decide the behaviour.
 */
package com.syrizo.wework.marketing.service;

import com.syrizo.wework.dal.marketing.dto.CommonMarketRes;
import com.syrizo.wework.marketing.dto.BaseWeworkIdDto;
import com.syrizo.wework.marketing.dto.request.PlanGroupQrcodeReq;
import com.syrizo.wework.marketing.dto.request.RequestMarketPlanListDto;
import com.syrizo.wework.marketing.dto.response.CommonMarketGroupRes;
import com.syrizo.wework.marketing.dto.response.MarketPlanEntryInfoDto;
import com.syrizo.wework.marketing.dto.response.MarketPlanGroupWeworkQrcodeRes;
import com.syrizo.wework.marketing.dto.response.RobotAddWeworkInfoRes;
import com.syrizo.wework.marketing.dto.response.RobotCreateChatRoomInfoRes;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import java.io.IOException;
import java.util.List;

/**
 * Existence checks return a boxed Boolean, so callers unboxing the result should expect that an
 * implementation could return null.
 */
public interface CommonMarketService {
    /**
     * 获取微信群列表
     *
     * @param planId 营销计划ID
     * @return List<CommonMarketGroupRes>
     */
    List<CommonMarketGroupRes> getPlanGroupList(Long planId);

    /**
     * Plan listing filters by the request DTO in the context of the current user, and is the only
     * method here declaring IOException, so callers must catch or propagate it.
     */
    List<CommonMarketRes> getPlanList(RequestMarketPlanListDto dto, CurrentUserInfo currentUserInfo) throws IOException;

    /**
     * 判断是否存在备注
     *
     * @param remark 备注
     * @return true=存在，false=不存在
     */
    Boolean existsRemark(String remark);

    /**
     * 判断是否存在添加微信回复
     *
     * @param AddFriendReply 添加微信回复
     * @return true=存在,false=不存在
     */
    Boolean existsAddFriendReply(String AddFriendReply);

    /**
     * 根据营销计划id查询营销信息
     *
     * @param id 营销计划ID
     * @return MarketPlanEntryInfoDto
     */
    MarketPlanEntryInfoDto queryMarketPlanById(Long id);

    /**
     * Takes the same BaseWeworkIdDto request type as queryAddWeworkInfos and returns one entry per
     * chat room creation info for that request.
     */
    List<RobotCreateChatRoomInfoRes> queryCreateChatRoomInfos(BaseWeworkIdDto dto);

    /**
     * 查询营销活动的企微活码信息
     * @param dto 请求参数
     * @return 企微活码信息
     */
    MarketPlanGroupWeworkQrcodeRes queryMarketPlanGroupWeworkQrcode(PlanGroupQrcodeReq dto);

    /**
     * 查询可用的营销添加的微信信息
     * @param dto 请求参数
     * @return 可用的微信信息列表
     */
    List<RobotAddWeworkInfoRes> queryAddWeworkInfos(BaseWeworkIdDto dto);
}
