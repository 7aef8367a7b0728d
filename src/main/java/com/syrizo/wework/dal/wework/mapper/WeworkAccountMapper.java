package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;

import java.util.List;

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
}
