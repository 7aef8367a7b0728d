package com.syrizo.wework.msg.common.service;

import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.wework.dto.response.account.WeworkAccountRespDto;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *企微服务接口
 */
public interface WeworkCommonService {

    /**
     * 根据userId查询绑定的微信List
     *
     * @param userIds
     * @return
     */
    Map<Long,List<WeworkAccountRespDto>> getBindingWeworkAccountByUserIds(Collection<Long> userIds);

    /**
     * 根据userId解绑绑定的微信List
     *
     * @param userId
     */
    void unbindingWeworkAccountsByUserId(Long userId);

    /**
     * 获取微信账号信息
     * @param bizId         商家id
     * @param weworkIds     微信id集合
     * @return              微信账号信息
     */
    List<WeworkAccount> list(Long bizId , Collection<String> weworkIds);

    /**
     * 查找企微id
     *
     * @param bizId
     * @return 企业下所有的企微
     */
    Set<String> queryBizAllWeworkIds(Long bizId);

    /**
     * 判断一个人是否有对某个企微的管理权
     * @param currentUserInfo
     * @param weworkId
     * @return
     */
    boolean checkWeworkManagePermission(CurrentUserInfo currentUserInfo, String weworkId);
}
