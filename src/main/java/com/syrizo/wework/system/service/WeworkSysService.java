package com.syrizo.wework.system.service;

import com.syrizo.wework.system.dto.InitSystemInfoReqDto;
import com.syrizo.wework.system.dto.UpdateBizMenuCodeDto;

/**
 * 商户系统信息初始化与菜单维护
 */
public interface WeworkSysService {

    /**
     * 初始化商户的系统基础信息：商户菜单、最高管理员角色、管理员和系统用户的角色、角色菜单、默认参数
     *
     * @param reqDto 商户、菜单编码、管理员和系统用户、组织节点
     */
    void initSystemBaseInfo(InitSystemInfoReqDto reqDto);

    /**
     * 更新商户菜单：新增的菜单授权给初始角色，去掉的菜单逻辑删除
     *
     * @param reqDto 商户及其全部菜单编码
     */
    void updateMenuCodes(UpdateBizMenuCodeDto reqDto);
}
