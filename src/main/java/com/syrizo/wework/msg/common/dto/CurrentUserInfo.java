/*
 * Holds the logged-in account's company, profile, role, permission, organisation-node and menu
 * data as a serializable bean whose accessors, equals, hashCode and toString Lombok generates.
 */
package com.syrizo.wework.msg.common.dto;

import com.syrizo.common.dto.resp.Node;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Lombok's equals and hashCode cover every field, so two instances match only when all of them,
 * lists and maps included, are equal.
 */
@Data
public class CurrentUserInfo implements Serializable {

    /**
     * Fixed so serialized copies still deserialize after compatible field changes; changing this
     * value makes existing serialized instances fail to load.
     */
    private static final long serialVersionUID = 1872319669183541525L;

    private Long id;

    /**
     * 企业id
     */
    private Long businessCustomerId;

    /**
     * 企业名称
     */
    private String businessCustomerName;
    private String defaultDomain;
    private String userDomain;

    /**
     * 登录名
     */
    private String loginName;
    /**
     * 中文名
     */
    private String chineseName;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 账号所有角色
     */
    private List<UserRoleRespDto> roles;
    /**
     * 当前账号当前角色
     */
    private UserRoleRespDto curRole;

    /**
     * 账号权限信息
     */
    private Map<Integer, Long> permissions;


    /**
     * 当前用户对应节点
     */
    private Long userNodeId;
    /**
     * 当前用户对应节点+子节点IDs
     */
    private List<Long> nodeIds;
    /**
     * 当前用户对应节点树
     */
    private List<Node> nodes;


    /**
     * 用户类型
     */
    private String userType;
    /**
     * sessionId
     */
    private String sessionId;
    private Long bizId;
    /**
     * 企业微信corpId
     */
    private String corpId;

    /**
     * 权限菜单
     */
    private List<String> menuCodes;

}
