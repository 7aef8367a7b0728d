package com.syrizo.wework.system.service;

import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.wework.msg.common.dto.UserRoleRespDto;
import com.syrizo.wework.system.dto.request.UserRoleReqDto;
import com.syrizo.wework.system.dto.response.UserListRespDto;

import java.util.List;

/**
 * 商户用户管理
 */
public interface UserService {

    /**
     * 当前用户可管理的用户列表，附带角色和绑定的企微号
     *
     * @param reqDto 查询条件和分页
     * @return 用户列表
     */
    List<UserListRespDto> list(UserListReqDto reqDto);

    /**
     * 新增用户
     *
     * @param reqDto 用户信息
     */
    void add(UserAddReqDto reqDto);

    /**
     * 修改用户
     *
     * @param reqDto 用户信息
     */
    void mod(UserModReqDto reqDto);

    /**
     * 删除用户，并解除其绑定的企微号
     *
     * @param reqDto 用户
     */
    void del(UserBaseReqDto reqDto);

    /**
     * 重置用户密码
     *
     * @param reqDto 用户
     */
    void resetPassword(UserBaseReqDto reqDto);

    /**
     * 设置用户的角色（覆盖原有角色）
     *
     * @param reqDto 用户及角色
     */
    void setRoles(UserRoleReqDto reqDto);

    /**
     * 查询用户的角色及每个角色的管理节点
     *
     * @param reqDto 用户
     * @return 角色列表
     */
    List<UserRoleRespDto> userRoleDetail(UserRoleReqDto reqDto);
}
