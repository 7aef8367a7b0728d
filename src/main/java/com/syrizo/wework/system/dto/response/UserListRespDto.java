package com.syrizo.wework.system.dto.response;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * @Description 用户列表响应dto。
 * The user fields are copied by name from the user center's UserRespDto (BeanUtil.convert); roles
 * and bindWeworkAccounts are filled in afterwards.
 */
@Data
public class UserListRespDto implements Serializable {

    /**
     * Fixed serialization id. Keep it unchanged so that instances serialized earlier can still be
     * read back after fields are added.
     */
    private static final long serialVersionUID = 7758390116432952680L;

    /**
     * 用户id
     */
    private Long id;

    /**
     * 商户id
     */
    private Long bizId;

    /**
     * 所属组织节点id
     */
    private Long nodeId;

    /**
     * 登录名
     */
    private String name;

    /**
     * 显示名
     */
    private String nickname;

    /**
     * 用户的角色
     */
    private List<RoleSimpleInfoDto> roles;

    /**
     * 用户绑定的企微号
     */
    private List<WeworkSimpleInfoDto> bindWeworkAccounts;
}
