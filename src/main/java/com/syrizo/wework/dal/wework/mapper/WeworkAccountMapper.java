/*
 * MyBatis mapper for enterprise WeChat account rows. It inherits generic CRUD from the tk Mapper
 * and adds queries that find accounts by merchant, enterprise, bound staff user, personal WeChat
 * id or account id. Most methods are single SQL statements bound through @Param names or a
 * parameter object. The one default method, queryByWechatIds, folds the rows of
 * queryListByWechatIds into a map in Java. Two listing queries, bound and not bound, each pair
 * with a count method that takes the same params object, so a paged screen can get a page and a
 * total.
 */
package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.reply.dto.QueryReplyConfigListParam;
import com.syrizo.wework.dal.wework.condition.WeworkAccountQueryParams;
import com.syrizo.wework.dal.wework.dto.UpdateBindUserDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountInfoDto;
import com.syrizo.wework.dal.wework.dto.WeworkAccountQueryDto;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信账号 DAO
 */
public interface WeworkAccountMapper extends Mapper<WeworkAccount> {

    /**
     * 商户、企业下未删除的企微号。
     */
    List<String> getWeworkIdsByBizIdAndCorpId(@Param("bizId") Long bizId, @Param("corpId") String corpId);

    /**
     * 这些员工绑定的未删除企微号；corpId 为空时不按企业过滤，userIds 为空时返回空列表。
     */
    List<WeworkAccount> selectByUserIdsBizIdAndCropId(@Param("userIds") List<Long> userIds, @Param("bizId") Long bizId,
                                                      @Param("corpId") String corpId);

    /**
     * 解除员工绑定的全部企微号（user_id 置空，不限商户）。
     */
    int clearUserId(@Param("userId") Long userId);

    /**
     * 商户下这些个人微信号绑定的未删除企微号：个人微信号 -> 企微号。
     */
    default Map<String, String> queryByWechatIds(Set<String> wechatIds, Long bizId) {
        // The merge function (a, b) -> a keeps the first row for a repeated wechatId, so no
        // duplicate-key exception is thrown. For example, rows (w1→A), (w1→B), (w2→C) give {w1=A,
        // w2=C}. The collector stores values with HashMap.merge, which rejects null, so every
        // returned row needs a non-null weworkId.
        return queryListByWechatIds(wechatIds, bizId).stream()
                .collect(Collectors.toMap(WeworkAccount::getWechatId, WeworkAccount::getWeworkId, (a, b) -> a));
    }

    /**
     * Backing query for queryByWechatIds. It returns whole rows, and a wechatId may occur in more
     * than one of them, so the default method's result depends on this query's row order.
     */
    List<WeworkAccount> queryListByWechatIds(@Param("wechatIds") Set<String> wechatIds, @Param("bizId") Long bizId);

    /**
     * 商户下个人微信号绑定的未删除企微号，没有时为 null。
     */
    WeworkAccount queryByWechatId(@Param("wechatId") String wechatId, @Param("bizId") Long bizId);
    /** 已绑定员工（user_id 在 manageUserIds 中）的企微号，带终端信息；pageDto 不为空时分页。 */
    List<WeworkAccountDto> queryAlreadyBindUserWeworkAccountList(WeworkAccountQueryParams params);

    /**
     * Counts the rows for the same params object as queryAlreadyBindUserWeworkAccountList. Call
     * both with identical filters so the total agrees with the pages.
     */
    int queryAlreadyBindUserWeworkAccountListCount(WeworkAccountQueryParams params);

    /** 未绑定员工（user_id 为空或 -1）的企微号，带终端信息；pageDto 不为空时分页。 */
    List<WeworkAccountDto> queryNotBindUserWeworkAccountList(WeworkAccountQueryParams params);

    /**
     * Count companion of queryNotBindUserWeworkAccountList. Pass it the same params so the
     * reported total matches the listed rows.
     */
    int queryNotBindUserWeworkAccountListCount(WeworkAccountQueryParams params);

    /** 商户、企业下已绑定员工的企微号数。 */
    Integer selectBindAmountByBizIdAndCorpId(@Param("bizId") Long bizId, @Param("corpId") String corpId);

    /** 商户、企业下这些企微号的 user_id 改为 userId。 */
    int updateBindUser(UpdateBindUserDto dto);

    /** 这些员工绑定的未删除企微号（不限商户）；userIds 为空时为空集。 */
    Set<String> queryWeworkIdsByUserIds(@Param("userIds") Set<Long> userIds);

    /** 商户的全部未删除企微号。 */
    Set<String> queryBizWeworkAccount(@Param("bizId") Long bizId);

    /** 这些企微号中属于商户的。 */
    Set<String> queryBizWeworkIds(@Param("bizId") Long bizId, @Param("weworkIds") Set<String> weworkIds);

    /** 商户的全部未删除企微号。 */
    List<String> queryRobotWeworkId(@Param("bizId") Long bizId);

    /** 企微号选择列表：manageUserIds 绑定的企微号，按 weworkQuery 模糊、queryWeworkIds 过滤。 */
    List<WeworkAccountInfoDto> queryWeworkAccountList(WeworkAccountQueryDto queryDto);

    /** 企业下的这个企微号（未删除），否则为空。 */
    WeworkAccount selectByWeworkIdAndBizId(@Param("weworkId") String weworkId, @Param("corpId") String corpId);

    /** 商户的这些企微号（未删除）；weworkIds 为空时为空列表。 */
    List<WeworkAccount> queryByWeworkIdsAndBizId(@Param("weworkIds") Collection<String> weworkIds, @Param("bizId") Long bizId);

    /** userIds 绑定的企微号，按 weworkId 精确、weworkQuery 模糊过滤。 */
    List<String> queryWeworkIdsByParam(QueryReplyConfigListParam param);

    /** 这些企微号（未删除，不限商户）。 */
    List<WeworkAccount> queryListByWeworkIds(@Param("weworkIds") Collection<String> weworkIds);

    /** 这个企微号（未删除，不限商户），没有时为 null。 */
    WeworkAccount selectByWeworkId(@Param("weworkId") String weworkId);

    /** 商户下 userIds 绑定的企微号（未删除）；weworkId 不为空时只取这个。 */
    List<WeworkAccount> queryRobotList(@Param("bizId") Long bizId, @Param("weworkId") String weworkId, @Param("userIds") Set<Long> userIds);

    /** 企微号的昵称。 */
    String queryWeworkNickname(@Param("weworkId") String weworkId);
}
