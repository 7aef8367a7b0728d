package com.syrizo.wework.marketing.service;

import com.syrizo.wework.dal.marketing.dto.ChatRoomMemInfoDto;
import com.syrizo.wework.dal.marketing.dto.FriendListRequestDto;
import com.syrizo.wework.dal.marketing.dto.PlanChatRoomInfoDto;
import com.syrizo.wework.link.common_dto.dto.BaseResponse;
import com.syrizo.wework.marketing.dto.ExportAddFriendDto;
import com.syrizo.wework.marketing.dto.QuitChatRoomExportDto;
import com.syrizo.wework.marketing.dto.request.ChatRoomMemRequestDto;
import com.syrizo.wework.marketing.dto.request.JoinChatRoomRequestDto;
import com.syrizo.wework.marketing.dto.response.MarketAddFriendRes;

import java.util.List;

/**
 * Statistics and exports for a marketing plan's add-friend and group-join results. Each query
 * method takes the same request type as its matching export method, so both see the same filters.
 * Only the export methods differ in the row type they return. acceptAddFriend is the only method
 * that acts instead of reading, and it is keyed by the plan's business ID, not the plan ID.
 */
public interface MarketingPlanStatsService {

    /**
     * 查询添加微信列表
     *
     * @param requestDto 查询条件
     * @return 添加微信列表
     */
    List<MarketAddFriendRes> queryAddFriendList(FriendListRequestDto requestDto);

    /**
     * 加好友人群列表导出
     *
     * @param requestDto 查询条件
     * @return 加好友人群列表
     */
    List<ExportAddFriendDto> exportAddFriendList(FriendListRequestDto requestDto);

    /**
     * 查询入群详情列表
     *
     * @param requestDto 查询条件
     * @return 入群详情列表
     */
    List<PlanChatRoomInfoDto> queryJoinChatRoomList(JoinChatRoomRequestDto requestDto);

    /**
     * 查询入群成员详情列表
     *
     * @param requestDto 查询条件
     * @return 入群成员详情列表
     */
    List<ChatRoomMemInfoDto> queryJoinChatRoomMemList(ChatRoomMemRequestDto requestDto);

    /**
     * 查询入群详情列表导出
     *
     * @param requestDto 查询条件
     * @return 入群详情列表
     */
    List<PlanChatRoomInfoDto> joinChatRoomExport(JoinChatRoomRequestDto requestDto);

    /**
     * 查询入群成员详情列表导出
     *
     * @param requestDto 查询条件
     * @return 入群成员详情列表
     */
    List<ChatRoomMemInfoDto> joinChatRoomMemExport(ChatRoomMemRequestDto requestDto);

    /**
     * 接收好友
     *
     * @param bizId 营销计划业务唯一id
     * @return BaseResponse
     */
    BaseResponse acceptAddFriend(Long bizId);

    /**
     * 退群成员详情列表导出
     *
     * @param requestDto 查询条件
     * @return 退群成员详情列表
     */
    List<QuitChatRoomExportDto> quitChatRoomMemExport(ChatRoomMemRequestDto requestDto);

}
