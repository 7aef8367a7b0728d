package com.syrizo.wework.material.service;

import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.wework.dal.material.entity.Material;
import com.syrizo.wework.material.dto.resp.SimpleMaterialRespDto;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 素材公共服务
 * </p>
 */
public interface CommonMaterialService {

    /**
     * 根据当前用户获取可查看素材列表的员工id
     */
    Set<Long> getShowUserIds(CurrentUserInfo currUser);

    /**
     * 获取素材归属公司管理的员工列表
     *
     * @param currUser
     * @return
     */
    Set<Long> getManagedUserIds(CurrentUserInfo currUser);

    /**
     * 根据员工id集合获取员工详情
     *
     * @param userIds
     * @return
     */
    Map<Long, UserRespDto> getUserDetailByUserIds(Set<Long> userIds);

    /**
     * 校验权限
     * 是否是当前公司的素材 且 员工id在可跟进员工列表里
     *
     * @param currUser
     * @param materialId
     * @return
     */
    boolean checkPermission(CurrentUserInfo currUser, Long materialId);

    /**
     * 根据id集合获取数据
     *
     * @param ids
     * @return
     */
    List<SimpleMaterialRespDto> buildRespByIds(List<Long> ids);

    /**
     * 构建简单素材返回
     *
     * @param materials
     * @param materialIds
     * @return
     */
    List<SimpleMaterialRespDto> buildResp(List<Material> materials, Set<Long> materialIds);
}
