package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;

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
        return queryListByWechatIds(wechatIds, bizId).stream()
                .collect(Collectors.toMap(WeworkAccount::getWechatId, WeworkAccount::getWeworkId, (a, b) -> a));
    }

    List<WeworkAccount> queryListByWechatIds(@Param("wechatIds") Set<String> wechatIds, @Param("bizId") Long bizId);

    /**
     * 商户下个人微信号绑定的未删除企微号，没有时为 null。
     */
    WeworkAccount queryByWechatId(@Param("wechatId") String wechatId, @Param("bizId") Long bizId);
}
