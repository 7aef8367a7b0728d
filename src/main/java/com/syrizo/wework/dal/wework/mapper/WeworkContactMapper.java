package com.syrizo.wework.dal.wework.mapper;

import com.syrizo.wework.dal.wework.dto.WeworkFriendReq;
import com.syrizo.wework.dal.wework.dto.WeworkFriendResp;
import com.syrizo.wework.dal.wework.entity.WeworkContact;

import java.util.List;

import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

/**
 * 企业微信号的联系人 DAO
 */
public interface WeworkContactMapper extends Mapper<WeworkContact> {

    /**
     * 商户下（企微号个人微信号, 联系人个人微信号）对应的联系人行；没有行的组合不返回。
     */
    List<WeworkFriendResp> queryByWechatIdAndContactWechatIds(@Param("list") List<WeworkFriendReq> list, @Param("bizId") Long bizId);

    /**
     * 企微号下个人微信号为 wechatId 的未删除联系人，没有时为 null。
     */
    WeworkContact queryContactByWechatId(@Param("weworkId") String weworkId, @Param("wechatId") String wechatId, @Param("bizId") Long bizId);

    /**
     * 企微号下的联系人（含已删除的），没有时为 null。
     */
    WeworkContact queryByWeworkIdAndContactId(@Param("weworkId") String weworkId, @Param("contactId") String contactId);
}
