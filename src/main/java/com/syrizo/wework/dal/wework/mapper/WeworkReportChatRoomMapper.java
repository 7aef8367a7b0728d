/*
 * MyBatis mapper for chat room rows as reported by individual enterprise WeChat accounts, so one
 * room can have one row per reporting account. Queries find a room for an account, the newest
 * report among accounts, member and room listings, searches by name or nickname, shared rooms with
 * a contact, and QR codes. Most paged lists take a params object or PageDto and page only when
 * pageDto is set. They pair with a count, or an id list, that takes the same arguments, so a
 * caller gets a page and the total from two calls with identical filters.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.common.sqlbuilder.dto.PageDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomListQueryParams;
import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListDto;
import com.syrizo.wework.dal.wework.dto.ChatRoomMemberListQueryParams;
import com.syrizo.wework.dal.wework.dto.QrCodeResult;
import com.syrizo.wework.dal.wework.dto.SingleWeworkInChatRoomListQueryParams;
import com.syrizo.wework.dal.wework.dto.WeworkChatRoomListDto;
import com.syrizo.wework.dal.wework.dto.WeworkChatRoomMemberDto;
import com.syrizo.wework.dal.wework.entity.WeworkReportChatRoom;

import java.util.List;
import java.util.Set;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信号上报的群 DAO
 */
public interface WeworkReportChatRoomMapper extends Mapper<WeworkReportChatRoom> {

    /**
     * 企微号上报的这些群（含已删除，wasDeleted 标记）；corpId、bizId 为空时不按其过滤，chatRoomIds 为空时返回空列表。
     */
    List<ChatRoomBasicInfoDto> queryByWeworkIdAndChatRoomIds(@Param("weworkId") String weworkId,
                                                             @Param("chatRoomIds") Set<String> chatRoomIds,
                                                             @Param("corpId") String corpId, @Param("bizId") Long bizId);

    /** 企微号上报的这个群（未删除）。 */
    WeworkReportChatRoom queryByWeworkIdAndChatRoomId(@Param("weworkId") String weworkId, @Param("chatRoomId") String chatRoomId,
                                                      @Param("bizId") Long bizId, @Param("corpId") String corpId);

    /** 这些企微号上报的这个群中最新的一行。 */
    WeworkReportChatRoom queryLastedChatRoomInfo(@Param("chatRoomId") String chatRoomId, @Param("weworkIds") Set<String> weworkIds,
                                                 @Param("bizId") Long bizId, @Param("corpId") String corpId);

    /** 企微号所在群的成员（去重），pageDto 不为空时分页。 */
    List<ChatRoomMemberListDto> querySingleWeworkMemberList(ChatRoomMemberListQueryParams params);

    /**
     * Count companion of querySingleWeworkMemberList. Pass the same params so the total matches
     * the listed members.
     */
    int querySingleWeworkMemberListCount(ChatRoomMemberListQueryParams params);

    /** 管理的企微号所在的群（每群一行），pageDto 不为空时分页。 */
    List<WeworkChatRoomListDto> queryInChatRoomList(ChatRoomListQueryParams params);

    /**
     * Count companion of queryInChatRoomList, taking the same params object.
     */
    int queryInChatRoomCount(ChatRoomListQueryParams params);

    /** 这些企微号上报的未删除群。 */
    List<WeworkReportChatRoom> queryChatRoomByWeworkIds(@Param("weworkIds") Set<String> weworkIds);

    /** 单个企微号所在的群，pageDto 不为空时分页。 */
    List<WeworkReportChatRoom> querySingleWeworkInChatRoomList(SingleWeworkInChatRoomListQueryParams params);

    /**
     * Count companion of querySingleWeworkInChatRoomList.
     */
    int querySingleWeworkInChatRoomCount(SingleWeworkInChatRoomListQueryParams params);

    /**
     * Returns chat room ids for the same params object as querySingleWeworkInChatRoomList and its
     * count.
     */
    List<String> querySingleWeworkInChatRoomIds(SingleWeworkInChatRoomListQueryParams params);

    /** 企微号所在、群名含 nickname 的群，分页。 */
    List<WeworkReportChatRoom> queryChatRoomByWeworkAndNickname(@Param("weworkId") String weworkId, @Param("nickname") String nickname,
                                                                @Param("pageDto") PageDto pageDto);

    /**
     * Count for queryChatRoomByWeworkAndNickname, with the same weworkId and nickname but no
     * PageDto.
     */
    int countByWeworkIdAndNickname(@Param("weworkId") String weworkId, @Param("nickname") String nickname);

    /** 这些企微号所在群里昵称含 nickname 的成员（去重），分页。 */
    List<WeworkChatRoomMemberDto> queryByMemberNickName(@Param("weworkIds") Set<String> weworkIds, @Param("nickname") String nickname,
                                                        @Param("pageDto") PageDto pageDto);

    /** 企微号与联系人同在的群，pageDto 不为空时分页。 */
    List<WeworkReportChatRoom> queryContactInChatRoomList(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                                          @Param("contactId") String contactId, @Param("pageDto") PageDto pageDto);

    /**
     * Count for queryContactInChatRoomList, with the same bizId, weworkId and contactId but no
     * PageDto.
     */
    int queryContactInChatRoomListCount(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                        @Param("contactId") String contactId);

    /** 商户的企微号上报的这些群（未删除）：wework_id、chat_room_id。 */
    List<WeworkReportChatRoom> queryRobotByChatRoomIds(@Param("chatRoomIds") List<String> chatRoomIds, @Param("bizId") Long bizId);

    /** 商户、企业的企微号上报的这个群（未删除）的二维码，新的在前。 */
    List<QrCodeResult> queryQrCode(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("chatRoomId") String chatRoomId);

    /** 企微号上报的这个群（含已删除），没有时为 null。 */
    WeworkReportChatRoom getByWeworkIdAndChatRoomId(@Param("weworkId") String weworkId, @Param("chatRoomId") String chatRoomId,
                                                    @Param("bizId") Long bizId, @Param("corpId") String corpId);
}
