/*
 * Request data for merchant setup: the merchant id, enabled menu codes, the admin and built-in
 * user ids and the root org node id, with Lombok generating accessors and no validation done here.
 */
package com.syrizo.wework.system.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 商户开通时初始化系统基础信息（菜单、最高管理员角色、用户角色、默认参数）的请求dto
 */
@Data
public class InitSystemInfoReqDto implements Serializable {

    private static final long serialVersionUID = -4750920851837264319L;

    /**
     * 商户id
     */
    private Long bizId;

    /**
     * 商户开通的菜单编码
     */
    private List<String> menuCodes;

    /**
     * 商户管理员用户id
     */
    private Long adminUserId;

    /**
     * 系统内置用户id
     */
    private Long sysUserId;

    /**
     * 商户组织根节点id，作为管理员角色的管理节点
     */
    private Long orgId;
}
