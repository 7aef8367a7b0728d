package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.dto.ChatRoomBasicInfoDto;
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
}
