/*
 * Reads the auto-accept friend log. It returns a filtered, newest-first page with a matching
 * count, and the latest row for an account and applicant. It also returns error and contact
 * details by request id.
 */
package com.syrizo.wework.dal.reply.mapper;

import com.syrizo.wework.dal.reply.dto.FriendLogInfoDto;
import com.syrizo.wework.dal.reply.dto.QueryAddFriendLogParam;
import com.syrizo.wework.dal.reply.entity.LogicAutoAcceptFriendLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 自动通过好友记录 DAO
 */
public interface LogicAutoAcceptFriendLogMapper extends Mapper<LogicAutoAcceptFriendLog> {

    /** 企微号的记录，最近收到的在前；status 为 is_friend，pageDto 不为空时分页。 */
    List<LogicAutoAcceptFriendLog> queryLogList(QueryAddFriendLogParam param);

    /**
     * Takes the same QueryAddFriendLogParam as queryLogList, so one filter object serves both the
     * page and its total.
     */
    int countLogList(QueryAddFriendLogParam param);

    /** 企微号收到的这个人的申请（最新一行），没有时为空。 */
    LogicAutoAcceptFriendLog selectByWeworkIdAndContactId(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                                                          @Param("bizId") Long bizId, @Param("corpId") String corpId);

    /** 这些好友申请（receive_request_id）的记录。 */
    List<FriendLogInfoDto> queryFriendLogByApplyRequestId(@Param("requestIds") List<String> requestIds);
}
