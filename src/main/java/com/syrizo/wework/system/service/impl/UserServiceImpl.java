/*
 * Manages the logged-in operator's merchant users by combining the user-center services with local
 * role and WeworkAccount tables. Every public method first calls baseValidate to get the current
 * user. It then stamps that user's bizId and id onto the request before delegating to
 * UcUserService. list enriches a page of users with role names and bound accounts through
 * buildUserListResult, del also unlinks accounts, setRoles replaces a user's role rows, and
 * userRoleDetail assembles roles with their management nodes. The class holds no mutable state
 * beyond its injected services.
 */
package com.syrizo.wework.system.service.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.syrizo.common.dto.resp.Node;
import com.syrizo.common.errorcode.CommonErrorCode;
import com.syrizo.common.exception.BusinessException;
import com.syrizo.common.utils.lang.BeanUtil;
import com.syrizo.user.center.api.common.ErrorCode;
import com.syrizo.user.center.api.dto.req.UserAddReqDto;
import com.syrizo.user.center.api.dto.req.UserBaseReqDto;
import com.syrizo.user.center.api.dto.req.UserListReqDto;
import com.syrizo.user.center.api.dto.req.UserModReqDto;
import com.syrizo.user.center.api.dto.resp.PageData;
import com.syrizo.user.center.api.dto.resp.UserRespDto;
import com.syrizo.user.center.api.service.UcOrgService;
import com.syrizo.user.center.api.service.UcUserService;
import com.syrizo.wework.dal.permission.dto.RoleQueryParams;
import com.syrizo.wework.dal.permission.entity.Role;
import com.syrizo.wework.dal.permission.entity.UserRole;
import com.syrizo.wework.dal.permission.mapper.RoleMapper;
import com.syrizo.wework.dal.permission.mapper.UserRoleMapper;
import com.syrizo.wework.dal.wework.entity.WeworkAccount;
import com.syrizo.wework.dal.wework.mapper.WeworkAccountMapper;
import com.syrizo.wework.msg.common.dto.CurrentUserInfo;
import com.syrizo.wework.msg.common.dto.UserRoleRespDto;
import com.syrizo.wework.msg.common.service.UserRoleCommonService;
import com.syrizo.wework.msg.common.utils.LoginUtils;
import com.syrizo.wework.system.dto.request.UserRoleReqDto;
import com.syrizo.wework.system.dto.response.RoleSimpleInfoDto;
import com.syrizo.wework.system.dto.response.UserListRespDto;
import com.syrizo.wework.system.dto.response.WeworkSimpleInfoDto;
import com.syrizo.wework.system.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    private static final Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    @Autowired
    private UcUserService ucUserService;
    @Autowired
    private UserRoleCommonService userRoleCommonService;
    @Autowired
    private UcOrgService ucOrgService;
    @Autowired
    private UserRoleMapper userRoleMapper;
    @Autowired
    private RoleMapper roleMapper;
    @Autowired
    private WeworkAccountMapper weworkAccountMapper;

    @Override
    public List<UserListRespDto> list(UserListReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("userList,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        // A missing page object fails with IllegalArgumentException before any remote call is
        // made.
        Preconditions.checkArgument(Objects.nonNull(reqDto.getPageDto()), "分页参数不能为空");
        // Overwrites any caller-supplied userId, bizId and node scope, so the query is limited to
        // the operator's merchant and the nodes they manage.
        reqDto.setUserId(currentUserInfo.getId());
        reqDto.setBizId(currentUserInfo.getBizId());
        reqDto.setManageNodeIds(userRoleCommonService.getManageNodeIds());
        PageData<List<UserRespDto>> pageData = ucUserService.list(reqDto);
        // A null page or an empty page returns an empty list and skips all mapper queries.
        if (Objects.isNull(pageData) || CollectionUtils.isEmpty(pageData.getData())) {
            return Collections.emptyList();
        }
        // Writes the page information returned by the user center back into the request object the
        // caller passed in.
        reqDto.setPageDto(pageData.getPageDto());
        List<UserRespDto> userRespDtos = pageData.getData();
        List<Long> userIds = userRespDtos.stream().map(UserRespDto::getId).collect(Collectors.toList());
        List<UserRole> userRoles = userRoleMapper.selectByUserIds(userIds);
        // Grouping into sets collapses duplicate role rows; for example, rows (7,1), (7,1) and
        // (7,3) become {7: [1, 3]}.
        Map<Long, Set<Long>> userRoleMap = userRoles.stream()
                .collect(Collectors.groupingBy(UserRole::getUserId, Collectors.mapping(UserRole::getRoleId, Collectors.toSet())));
        // This list may repeat a role id when several users share the role, because it is
        // collected without de-duplication.
        List<Long> roleIds = userRoles.stream().map(UserRole::getRoleId).collect(Collectors.toList());
        Map<Long, String> roleId2NameMap = roleMapper.selectIdAndNameByIds(roleIds);

        List<WeworkAccount> weworkAccounts = weworkAccountMapper.selectByUserIdsBizIdAndCropId(userIds, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        // Starts as an empty map, so buildUserListResult receives a non-null map when no account
        // is bound to any listed user.
        Map<Long, List<WeworkAccount>> userId2AccountsMap = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(weworkAccounts)) {
            userId2AccountsMap = weworkAccounts.stream().collect(Collectors.groupingBy(WeworkAccount::getUserId));
        }
        return buildUserListResult(userRespDtos, userRoleMap, roleId2NameMap, userId2AccountsMap);
    }

    @Override
    public void add(UserAddReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("addUser,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        reqDto.setBizId(currentUserInfo.getBizId());
        reqDto.setUserId(currentUserInfo.getId());
        // Validation runs after bizId and userId are stamped, so the checks see the server-side
        // values.
        reqDto.validateParams();
        int code = ucUserService.add(reqDto);
        // A positive code from the user center means failure and is translated into a business
        // error message; zero or a negative code is treated as success.
        if (code > 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, ErrorCode.fromCode(code).getMessage());
        }
    }

    @Override
    public void mod(UserModReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("modUser,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        reqDto.setBizId(currentUserInfo.getBizId());
        reqDto.setOperatorId(currentUserInfo.getId());
        ucUserService.mod(reqDto);
    }

    @Override
    public void del(UserBaseReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("delUser,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        reqDto.setBizId(currentUserInfo.getBizId());
        reqDto.setOperatorId(currentUserInfo.getId());
        reqDto.validateParams();
        ucUserService.del(reqDto);
        // Runs only after the user-center delete returns; if that call throws, the user's accounts
        // keep their link.
        weworkAccountMapper.clearUserId(reqDto.getUserId());
    }

    @Override
    public void resetPassword(UserBaseReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("resetPassword,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        reqDto.setBizId(currentUserInfo.getBizId());
        reqDto.setOperatorId(currentUserInfo.getId());

        ucUserService.resetPassword(reqDto);
    }

    @Override
    public void setRoles(UserRoleReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("setRoles,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        reqDto.validate();
        // The target user must come back from the user center with the operator's bizId; an empty
        // lookup fails this check as well.
        Preconditions.checkArgument(ucUserService.getUsersByIds(Collections.singletonList(reqDto.getUserId())).stream()
                .anyMatch(user -> Objects.equals(user.getBizId(), currentUserInfo.getBizId())), "用户不属于当前商户");
        // Delete-then-insert replaces the whole role set, so a request that produces no UserRole
        // rows leaves the user with no roles.
        userRoleMapper.deleteByUserId(reqDto.getUserId());
        List<UserRole> userRoleList = reqDto.to(currentUserInfo.getId(), currentUserInfo.getBizId());
        // Skips the batch insert on an empty list, leaving only the deletion.
        if (CollectionUtils.isNotEmpty(userRoleList)) {
            userRoleMapper.insertBatch(userRoleList);
        }
    }

    @Override
    public List<UserRoleRespDto> userRoleDetail(UserRoleReqDto reqDto) {
        CurrentUserInfo currentUserInfo = baseValidate();
        log.info("userRoleDetail,reqDto:{}, bizId:{}, corpId:{}",
                reqDto, currentUserInfo.getBizId(), currentUserInfo.getCorpId());
        Preconditions.checkArgument(Objects.nonNull(reqDto.getUserId()), "用户id不能为空");
        UserRole record = new UserRole();
        record.setUserId(reqDto.getUserId());
        // Only rows whose isDeleted flag is 0 are read.
        record.setIsDeleted(NumberUtils.INTEGER_ZERO);
        List<UserRole> userRoles = userRoleMapper.select(record);
        if (CollectionUtils.isEmpty(userRoles)) {
            return Lists.newArrayList();
        }
        // Maps role id to its management node ids. A role whose rows all lack a node has no entry
        // here.
        Map<Long, Set<Long>> roleNodeMap = userRoles.stream()
                //跳过没有管理节点的记录
                .filter(x -> x.getManageNodeId() != null)
                .collect(Collectors.groupingBy(UserRole::getRoleId, Collectors.mapping(UserRole::getManageNodeId, Collectors.toSet())));
        List<Long> roleIds = userRoles.stream().map(UserRole::getRoleId).collect(Collectors.toList());
        RoleQueryParams queryParam = new RoleQueryParams();
        queryParam.setIds(roleIds);
        queryParam.setBizId(currentUserInfo.getBizId());
        // The bizId filter drops roles belonging to other merchants. Collectors.toMap throws
        // IllegalStateException if the mapper returns the same id twice.
        Map<Long, Role> roleMap = roleMapper.queryList(queryParam).stream()
                .collect(Collectors.toMap(Role::getId, Function.identity()));
        List<UserRoleRespDto> result = Lists.newArrayList();
        if (roleMap != null) {
            for (Map.Entry<Long, Role> entry : roleMap.entrySet()) {
                Role role = entry.getValue();
                if (role == null) {
                    continue;
                }
                UserRoleRespDto dto = new UserRoleRespDto();
                dto.setRoleId(role.getId());
                dto.setRoleName(role.getName());
                // This is null when the role has no management node rows. In that case the DTO
                // gets an empty node list and a null id set.
                Set<Long> manageNodeIdSet = (Set<Long>) MapUtils.getObject(roleNodeMap, role.getId());
                List<Node> manageNodeList = new ArrayList<>();
                // Nodes are added only when the id set is non-empty and the org service returns at
                // least one node for it.
                if (CollectionUtils.isNotEmpty(manageNodeIdSet) && CollectionUtils.isNotEmpty(ucOrgService.getNodeWithoutChildren(currentUserInfo.getBizId(), manageNodeIdSet))) {
                    manageNodeList.addAll(ucOrgService.getNodeWithoutChildren(currentUserInfo.getBizId(), manageNodeIdSet));
                }
                dto.setManageNodeList(manageNodeList);
                dto.setManageNodeIdSet(manageNodeIdSet);
                result.add(dto);
            }
        }
        return result;
    }

    /**
     * Builds one output entry per user in the input order. It sets roles only for users that have
     * role rows and bound accounts only for users that have accounts; otherwise those fields keep
     * whatever BeanUtil.convert produced.
     */
    private List<UserListRespDto> buildUserListResult(List<UserRespDto> userRespDtos, Map<Long, Set<Long>> userRoleMap, Map<Long, String> roleId2NameMap,
                                                      Map<Long, List<WeworkAccount>> userId2AccountsMap) {
        List<UserListRespDto> userListRespDtos = Lists.newArrayListWithExpectedSize(userRespDtos.size());
        for (UserRespDto userRespDto : userRespDtos) {
            UserListRespDto userListRespDto = BeanUtil.convert(userRespDto, UserListRespDto.class);
            userListRespDtos.add(userListRespDto);
            if (Objects.nonNull(userRoleMap) && userRoleMap.containsKey(userRespDto.getId())) {
                Set<Long> roleIds = userRoleMap.get(userRespDto.getId());
                List<RoleSimpleInfoDto> roleSimpleInfoDtos = Lists.newArrayListWithExpectedSize(roleIds.size());
                for (Long roleId : roleIds) {
                    RoleSimpleInfoDto roleSimpleInfoDto = new RoleSimpleInfoDto();
                    roleSimpleInfoDtos.add(roleSimpleInfoDto);
                    roleSimpleInfoDto.setId(roleId);
                    // A role id without a name in roleId2NameMap still appears in the output, with
                    // its name left unset.
                    if (MapUtils.isNotEmpty(roleId2NameMap) && roleId2NameMap.containsKey(roleId)) {
                        roleSimpleInfoDto.setName(roleId2NameMap.get(roleId));
                    }
                }
                userListRespDto.setRoles(roleSimpleInfoDtos);
            }
            // The account list keeps the order in which weworkAccountMapper returned the rows for
            // this user.
            if (MapUtils.isNotEmpty(userId2AccountsMap) && userId2AccountsMap.containsKey(userRespDto.getId())) {

                List<WeworkAccount> weworkAccounts = userId2AccountsMap.get(userRespDto.getId());
                List<WeworkSimpleInfoDto> weworkSimpleInfoDtos = Lists.newArrayListWithCapacity(weworkAccounts.size());
                for (WeworkAccount weworkAccount : weworkAccounts) {
                    WeworkSimpleInfoDto weworkSimpleInfoDto = new WeworkSimpleInfoDto();
                    weworkSimpleInfoDtos.add(weworkSimpleInfoDto);
                    weworkSimpleInfoDto.setWeworkId(weworkAccount.getWeworkId());
                    weworkSimpleInfoDto.setNickname(weworkAccount.getNickname());
                }
                userListRespDto.setBindWeworkAccounts(weworkSimpleInfoDtos);
            }
        }
        return userListRespDtos;
    }

    /**
     * This method is called first by every public method. It throws IllegalArgumentException when
     * nobody is logged in or the logged-in user has no bizId, so callers can rely on both being
     * non-null.
     */
    private CurrentUserInfo baseValidate() {
        CurrentUserInfo currentUserInfo = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo), "当前操作用户信息不能为空");
        Preconditions.checkArgument(Objects.nonNull(currentUserInfo.getBizId()), "当前登录用户所属商户信息不能空");
        return currentUserInfo;
    }
}
